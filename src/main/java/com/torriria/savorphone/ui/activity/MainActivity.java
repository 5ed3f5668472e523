/*
 * Hosts the app's four tabs and links the phone to a TV over the local WiFi network. initDatas
 * fills mTabs before initTabs checks the first radio button, because the tab listener reads mTabs
 * by index to swap fragments into one container. Tapping the bind button on WiFi sends a multicast
 * "call qrcode" burst on a background thread while JumpAsyncTask shows a short animation and then
 * opens the QR scanner. The scan result comes back through onActivityResult and is posted to
 * mHandler, which updates the hotspot label and bind icon and stores the platform URL. The network
 * receiver and mHandler share the same label and icon logic for bound and unbound states.
 */
package com.torriria.savorphone.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.zxing.client.android.CaptureActivity;
import com.torriria.savorphone.NetworkConnectChangedReceiver;
import com.torriria.savorphone.R;
import com.torriria.savorphone.net.ConnectRest;
import com.torriria.savorphone.ui.BaseActivity;
import com.torriria.savorphone.ui.fragment.DiscoverFragment;
import com.torriria.savorphone.ui.fragment.HotpostFragment;
import com.torriria.savorphone.ui.fragment.PersionnelFragment;
import com.torriria.savorphone.ui.fragment.ProjectionFragment;
import com.torriria.savorphone.util.FormatUtils;
import com.torriria.savorphone.util.LogUtils;
import com.torriria.savorphone.util.SavorContants;
import com.torriria.savorphone.util.UIUtils;
import com.torriria.savorphone.widget.GuideView;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means the next
     * press always shows the toast.
     */
    private long mLastClick = 0;
    /**
     * Fixed order matters: index 0 is the hotspot tab, 1 discover, 2 projection and 3 personnel,
     * matching vpControler and the cast in onResume.
     */
    private List<Fragment> mTabs = new ArrayList<Fragment>();
    int count = 0;
    private RadioGroup mRadioGroup;
    private RadioButton mHotPost;
    private ImageView mBindBottom;
    /**
     * Held as fields so each guide's click callback can hide itself and show the next one in the
     * chain.
     */
    private GuideView guideView01, guideView02, guideView03;
    /**
     * 状态改变接收器
     */
    NetworkConnectChangedReceiver mChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isWrongEnvir();

        mBindBottom = (ImageView) findViewById(R.id.bind_bottom);
        mBindBottom.setOnClickListener(this);

        // The receiver gets mHandler, so network changes reach the UI through the same handler
        // that also processes scan results.
        mChangedReceiver = new NetworkConnectChangedReceiver(mHandler);
        mHotPost = (RadioButton) findViewById(R.id.hotspot);

        // Must run before anything reads mTabs, since checking the first radio button inside it
        // switches to mTabs.get(0) at once.
        initViews();
        registerReceiver();

        // The guide chain is shown again on every start until its last step is clicked, because
        // only that click clears the first-time flag.
        if (getPrefsManager().isFirstTime()) {
            initGuideAndShow();
        }
    }


    /**
     * Builds three overlay guides that point at the bind button, the hotspot tab and the
     * projection tab, then shows the first; each click hides the current guide and shows the next.
     */
    private void initGuideAndShow() {
        ImageView iv01 = new ImageView(this);
        ImageView iv02 = new ImageView(this);
        ImageView iv03 = new ImageView(this);

        iv01.setImageResource(R.drawable.test01);
        iv02.setImageResource(R.drawable.test02);
        iv03.setImageResource(R.drawable.test03);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        iv01.setLayoutParams(params);
        iv02.setLayoutParams(params);
        iv03.setLayoutParams(params);




        guideView03 = GuideView.Builder
                .newInstance(this)
                .setTargetView(findViewById(R.id.projection))
                .setCustomGuideView(iv03)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)    // 设置圆形显示区域，
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView03.hide();
                        // Only finishing the third guide marks the first start as done; leaving
                        // the app earlier keeps the flag set.
                        getPrefsManager().setFirstStartFalse();
                    }
                })
                .build();

        guideView02 = GuideView.Builder
                .newInstance(this)
                .setTargetView(mHotPost)
                .setCustomGuideView(iv02)
                .setDirction(GuideView.Direction.RIGHT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)    // 设置圆形显示区域，
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView02.hide();
                        guideView03.show();
                    }
                })
                .build();

        guideView01 = GuideView.Builder
                .newInstance(this)
                .setTargetView(mBindBottom)
                .setCustomGuideView(iv01)
                .setDirction(GuideView.Direction.TOP)
                .setShape(GuideView.MyShape.CIRCULAR)    // 设置圆形显示区域，
                .setBgColor(getResources().getColor(R.color.shadow))
                .setOnclickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        guideView01.hide();
                        guideView02.show();
                    }
                })
                .build();

        // Starts the chain: 01 then 02 then 03.
        guideView01.show();

    }

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // WiFi state, WiFi network state and general connectivity changes all go to
        // mChangedReceiver, which is unregistered again in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mChangedReceiver, filter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // mTabs is filled in onCreate, so this check holds on every resume after creation; the
        // first entry is cast to HotpostFragment and asked to refresh.
        if (mTabs.size() > 0) {
            LogUtils.d(TAG, "onResume= " + mTabs.size());
            ((HotpostFragment) mTabs.get(0)).onNotify();
        }
        // The unbound icon is set first and only overridden when bound, so the icon always matches
        // the label chosen below.
        mBindBottom.setBackgroundResource(R.drawable.disbind);
        if (!isBind()) {
            mHotPost.setText(R.string.hotspot);
        } else {
            mHotPost.setText(R.string.on_demand);
            mBindBottom.setBackgroundResource(R.drawable.binded);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_bottom:
                // Without any network the tap does nothing.
                if (hasNetwork(this)) {
                    LogUtils.d(TAG, "GetNetworkType()= " + GetNetworkType());
                    // On mobile data or any non-WiFi network, a dialog offers to open the system
                    // WiFi picker; both buttons dismiss the dialog.
                    if (!"WIFI".equals(GetNetworkType())) {
                        UIUtils.showSimpleDialog(MainActivity.this, "是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                                startActivity(intent);
                                dialogInterface.dismiss();
                            }
                        }, "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, "请将手机连接至电视所在WiFi", false);
                    } else {
                        // Only an active WiFi connection leads to the scanner flow.
                        callQrCodeScanner();
                    }
                }
                break;
        }
    }

    /**
     * 添加fragment
     *
     * @param tag
     * @param fragment
     */
    public void switchFragment(String tag, Fragment fragment) {
        // Replaces whatever fragment is in the container with the given one, tagging it and
        // pushing the change onto the back stack under the same tag; a null fragment is ignored.
        LogUtils.e(TAG, "switchFragment=" + tag);
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_containor, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    /**
     * initDatas must come before initTabs, because the first check in initTabs already indexes
     * mTabs.
     */
    private void initViews() {
        initDatas();
        initTabs();
    }

    private void initTabs() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                vpControler(checkedId);
            }
        });
        // Checking the first child fires the listener set above, so the hotspot fragment is shown
        // without a separate call.
        mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
    }

    /**
     * 界面切换
     *
     * @param checkedId
     */
    private void vpControler(int checkedId) {
        LogUtils.e(TAG, "checkedId= " + checkedId);
        // Maps a radio button id to its fragment in mTabs; ids not listed here leave the current
        // fragment in place.
        switch (checkedId) {
            case R.id.hotspot://热门专题
                switchFragment("HotpostFragment", mTabs.get(0));
                break;
            case R.id.discover://已搜服务器
                switchFragment("DiscoverFragment", mTabs.get(1));
                break;
            case R.id.projection://同屏
                switchFragment("ProjectionFragment", mTabs.get(2));
                break;
            case R.id.personnel://个人
                switchFragment("PersionnelFragment", mTabs.get(3));
                break;
            default:
                break;
        }
    }

    /**
     * Creates one instance of each tab fragment; the list is only appended to, so calling this
     * twice would double the list and shift nothing in the indexes 0 to 3.
     */
    private void initDatas() {
        HotpostFragment hotpostFragment = new HotpostFragment();
        mTabs.add(hotpostFragment);

        DiscoverFragment discoverFragment = new DiscoverFragment();
        mTabs.add(discoverFragment);

        ProjectionFragment projectFragment = new ProjectionFragment();
        mTabs.add(projectFragment);

        PersionnelFragment persionnelFragment = new PersionnelFragment();
        mTabs.add(persionnelFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown");
        // Repeat events from a held key are ignored, so only distinct presses count.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            // A second press within 3000 ms exits; for example presses at 10000 and 12500 exit,
            // while presses at 10000 and 13500 show the toast again and restart the window.
            if (now - mLastClick > 3000) {
                UIUtils.showToastSavor(MainActivity.this, "再按一次退出SavorX");
                mLastClick = now;
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 11 is handled; other results from the scanner are dropped.
        if (resultCode == 11) {
            String scanResult = data.getStringExtra("scan_result");
            Log.i(TAG, "扫描结果：" + scanResult);
            if (TextUtils.isEmpty(scanResult)) {
                UIUtils.showToastSavor(this, "糟糕，连接失败，请检查是否在同一WiFi");
            } else {
                LogUtils.e(TAG, "length= " + scanResult.split("&").length);
                // A usable code holds exactly three parts split on '&'; for example "a&b&c" gives
                // 3 and passes, while "a&b" gives 2 and shows the failure toast.
                if (scanResult.split("&").length != 3) {
                    UIUtils.showToastSavor(this, "糟糕，连接失败，请检查是否在同一WiFi");
                } else {
                    if (scanResult.contains(".") && SavorContants.LocalIp.substring(0, SavorContants.LocalIp.lastIndexOf(".")).equals(scanResult.substring(0, scanResult.lastIndexOf(".")))) {
                        Message msg = Message.obtain();
                        msg.what = 11;
                        msg.obj = scanResult;
                        mHandler.sendMessage(msg);
                    } else {
                        UIUtils.showToastSavor(this, "糟糕，连接失败，请检查是否在同一WiFi");
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages run on the UI
     * thread and can touch the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_WIFI:
                    // Label and icon are refreshed only while the active network is WiFi;
                    // otherwise the current state is kept.
                    if ("WIFI".equals(GetNetworkType())) {
                        if (!isBind()) {
                            mHotPost.setText(R.string.hotspot);
                            mBindBottom.setBackgroundResource(R.drawable.disbind);
                        } else {
                            mHotPost.setText(R.string.on_demand);
                            mBindBottom.setBackgroundResource(R.drawable.binded);
                        }
                    }
                    break;
                case 11:
                    LogUtils.d(TAG, "二维码结果：" + msg.obj);
                    // On success the bound label and icon are set and the scan text is passed on
                    // as the platform URL.
                    if (TextUtils.isEmpty(msg.obj + "")) {
                        UIUtils.showToastSavor(MainActivity.this, "糟糕，连接失败，检查是否在同一wifi下");
                    } else {
                        mHotPost.setText(R.string.on_demand);
                        mBindBottom.setBackgroundResource(R.drawable.binded);
                        UIUtils.showToastSavor(MainActivity.this, "连接电视成功");
                        SavorContants.setPlatformUrl(msg.obj + "");
                    }
                    break;
            }
        }
    };

    /**
     * Centers the dialog's window and sizes it to its content; it reads the window after show(),
     * and the context parameter is not used.
     */
    public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);

    }

    /**
     * Shows an animated loading dialog for about two seconds, then opens the QR scanner with
     * request code 11 so its result comes back through onActivityResult.
     */
    private class JumpAsyncTask extends AsyncTask<Void, Void, Void> {
        private Dialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            View inflate = LayoutInflater.from(MainActivity.this).inflate(R.layout.view_capture_in, null);
            View mStatusImage = inflate.findViewById(R.id.status_image);
            // The cast requires the status image's background in the layout to be an animation
            // drawable.
            AnimationDrawable anim = (AnimationDrawable) mStatusImage.getBackground();
            anim.start();

            mDialog = new Dialog(MainActivity.this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(inflate);
            mDialog.show();

            MainActivity.setDialogWindowAttr(mDialog, MainActivity.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // An interrupted sleep only logs the stack trace; the task still finishes and
                // opens the scanner.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            // The scanner's result returns to onActivityResult, which handles only result code 11.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Checks the network again, since it can be called from outside onClick.
     */
    public void callQrCodeScanner() {

        if (!hasNetwork(MainActivity.this)) {
            UIUtils.showToastSavor(MainActivity.this, "请连接房间WiFi");
        } else {

            // The multicast call runs on its own thread while the loading dialog counts down; the
            // two do not wait on each other.
            startMulticast_call();

            new JumpAsyncTask().execute();
        }
    }

    private Thread mMulticastThread, mMulticastThread_call;
    private MulticastSocket multicastSocket, multicastSocket_call;
    private DatagramSocket mGetSocket, mGetSocket_call;
    private WifiManager.MulticastLock multicastLock, multicastLock_call;

    /**
     * Records the phone's WiFi IP, then runs the discovery handshake on a new thread; msgReceived
     * is reset first so the send loop and the timer start from a fresh state.
     */
    private void startMulticast() {
        LogUtils.d(TAG, "startMulticast()");
        msgReceived = false;
        final WifiManager mWifiManger = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManger.getConnectionInfo();
        SavorContants.setLocalHttp(intToIp(wifiInfo.getIpAddress()));
        LogUtils.d(TAG, "手机IP:" + SavorContants.LocalUrl);
        // Socket work blocks and Android forbids network calls on the main thread, so it runs
        // here; a BindException means the local port was already taken.
        mMulticastThread = new Thread() {
            @Override
            public void run() {
                try {
                    registerMulticast(mWifiManger);
                } catch (Exception e) {
                    if (e instanceof BindException) {
                        LogUtils.d(TAG, "捕获BindException");
                    }
                    e.printStackTrace();
                }
            }
        };
        mMulticastThread.start();
    }

    /**
     * Without network it posts NO_WIFI to mHandler instead of opening sockets; otherwise it saves
     * the phone's IP and runs the call handshake on a background thread.
     */
    private void startMulticast_call() {
        if (!ConnectRest.hasNetWork(this)) {
            mHandler.sendEmptyMessage(NO_WIFI);
        } else {
            final WifiManager mWifiManger = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = mWifiManger.getConnectionInfo();
            SavorContants.setLocalHttp(intToIp(wifiInfo.getIpAddress()));
            LogUtils.d(TAG, "手机IP:" + SavorContants.LocalUrl);
            mMulticastThread_call = new Thread() {
                @Override
                public void run() {
                    try {
                        registerMulticast_call(mWifiManger);
                    } catch (Exception e) {
                        if (e instanceof BindException) {
                            LogUtils.d(TAG, "捕获BindException");
                        }
                        e.printStackTrace();
                    }
                }
            };
            mMulticastThread_call.start();
        }
    }

    /**
     * WifiInfo gives the IPv4 address with its first octet in the lowest byte, so bytes are read
     * from low to high; for example 0x0101A8C0 becomes 192.168.1.1.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Shared by the discovery thread and timer: once true, the send loop stops and the timer
     * leaves the socket alone.
     */
    boolean msgReceived = false;
    /**
     * Five-second limit for the discovery reply; if none came, closing mGetSocket makes the
     * blocked receive throw, which ends the thread.
     */
    CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.d(TAG, "onTick");
        }

        @Override
        public void onFinish() {
            if (!msgReceived) {
                mGetSocket.close();
                msgReceived = true;
            }
        }
    };

    /**
     * Five-second limit for the call reply; on expiry it closes every call resource, which
     * unblocks the pending receive with an exception.
     */
    CountDownTimer timer_call = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.d(TAG, "onTick");
        }

        @Override
        public void onFinish() {
            relese_call();
        }
    };


    /**
     * Number of times each request packet is sent to the multicast group.
     */
    private int times = 5;
    /**
     * Message code that asks mHandler to refresh the label and icon from the current network.
     */
    private final int NO_WIFI = 3;

    /**
     * Sends a greeting to the multicast group, then waits on LocalIp:LOCAL_PORT for one reply; a
     * reply that is a valid IPv4 address is stored as the server host.
     */
    private void registerMulticast(WifiManager mWifiManger) throws Exception {
        multicastLock = mWifiManger.createMulticastLock(
                "createMulticastLock:");
        // Android WiFi drops multicast packets unless a multicast lock is held, so it is acquired
        // before joining the group.
        multicastLock.acquire();
        multicastSocket = new MulticastSocket(SavorContants.PLATFORM_PORT);
        InetAddress inetAddress = InetAddress.getByName(SavorContants.PLATFORM_IP);
        multicastSocket.joinGroup(inetAddress);
        byte[] sendBuff = "Hello from SavorX APP.".getBytes("utf-8");
        DatagramPacket sendPacket = new DatagramPacket(sendBuff,
                sendBuff.length, inetAddress, SavorContants.PLATFORM_PORT);
        // Up to five sends, ending early if msgReceived is already set.
        for (int i = 0; i < times; i++) {
            if (msgReceived) {
                return;
            }
            multicastSocket.send(sendPacket);
            LogUtils.d(TAG, "send");
        }
        InetAddress localAddress;
        localAddress = InetAddress.getByName(SavorContants.LocalIp);
        // Binding to a fixed port fails with BindException if a socket from an earlier run still
        // holds it.
        mGetSocket = new DatagramSocket(SavorContants.LOCAL_PORT, localAddress);
        byte[] receiveBuff = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuff,
                receiveBuff.length);
        LogUtils.d(TAG, "timer.start()");
        // The timer starts just before the blocking receive so the wait is limited to five
        // seconds.
        timer.start();
        mGetSocket.receive(receivePacket);
        String receiveMsg = new String(receiveBuff, 0,
                receivePacket.getLength(), "utf-8");
        LogUtils.d(TAG, "---------------->receiveMsg = " + receiveMsg);
        // An empty or non-IPv4 reply returns here; the timer keeps running and later closes
        // mGetSocket.
        if (TextUtils.isEmpty(receiveMsg) || !FormatUtils.isIpv4(receiveMsg))
            return;
        // Server's IP just record in the singleton
        timer.cancel();
        SavorContants.setServerHost(receiveMsg);
//        请求地址
        if (!isWrongEnvir()) {
            mHandler.sendEmptyMessage(22);
        }
        msgReceived = true;
        mGetSocket.close();
        relese();
    }

    /**
     * Sends "call qrcode" to the multicast group five times, then waits up to five seconds on
     * LocalIp:LOCAL_PORT for one reply and releases all call resources either way.
     */
    private void registerMulticast_call(WifiManager mWifiManger) throws Exception {
        multicastLock_call = mWifiManger.createMulticastLock(
                "createMulticastLock:");
        multicastLock_call.acquire();
        multicastSocket_call = new MulticastSocket(SavorContants.PLATFORM_PORT);
        InetAddress inetAddress = InetAddress.getByName(SavorContants.PLATFORM_IP);
        multicastSocket_call.joinGroup(inetAddress);
        // Text payload of the call request sent to the group.
        byte[] sendBuff = "call qrcode".getBytes("utf-8");
        DatagramPacket sendPacket = new DatagramPacket(sendBuff,
                sendBuff.length, inetAddress, SavorContants.PLATFORM_PORT);
        // No early exit here: all five packets are always sent.
        for (int i = 0; i < times; i++) {
            multicastSocket_call.send(sendPacket);
            LogUtils.d(TAG, "send");
        }
        InetAddress localAddress;
        localAddress = InetAddress.getByName(SavorContants.LocalIp);
        mGetSocket_call = new DatagramSocket(SavorContants.LOCAL_PORT, localAddress);
        byte[] receiveBuff = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(receiveBuff,
                receiveBuff.length);
        LogUtils.d(TAG, "timer.start()");
        // timer_call is not cancelled on success, so relese_call runs again when it fires and
        // finds the fields already null.
        timer_call.start();
        // Blocks until a packet arrives or timer_call closes the socket.
        mGetSocket_call.receive(receivePacket);
        String receiveMsg = new String(receiveBuff, 0,
                receivePacket.getLength(), "utf-8");
        LogUtils.d(TAG, "---------------->receiveMsg = " + receiveMsg);
        if (!FormatUtils.isIpv4(receiveMsg)) {
            UIUtils.showToastSavor(this, "扫描结果异常");
        }
        // Runs after any reply, valid or not.
        relese_call();
    }

    /**
     * Releases the multicast lock and closes the group and reply sockets, nulling each field so a
     * second call skips them.
     */
    private void relese() {
        mMulticastThread = null;
        if (mMulticastThread != null) {
            if (!Thread.interrupted()) {
                mMulticastThread.interrupt();
            }
            mMulticastThread = null;
        }
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        if (multicastSocket != null) {
            multicastSocket.close();
            multicastSocket = null;
        }
        multicastSocket = null;
        if (mGetSocket != null) {
            mGetSocket.close();
            mGetSocket = null;
        }
    }

    /**
     * Called from both the reply path and timer_call, one at a time. Each resource is nulled after
     * closing, so repeated calls are harmless.
     */
    private synchronized void relese_call() {
        mMulticastThread_call = null;
        if (mMulticastThread_call != null) {
            if (!Thread.interrupted()) {
                mMulticastThread_call.interrupt();
            }
            mMulticastThread_call = null;
        }
        // The lock is released before the sockets close; each step checks for null so a release
        // that already ran is skipped.
        if (multicastLock_call != null) {
            multicastLock_call.release();
            multicastLock_call = null;
        }
        if (multicastSocket_call != null) {
            multicastSocket_call.close();
            multicastSocket_call = null;
        }
        multicastSocket_call = null;
        if (mGetSocket_call != null) {
            mGetSocket_call.close();
            mGetSocket_call = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mChangedReceiver);
    }

    /**
     * 获得网络类型
     *
     * @return
     */
    public String GetNetworkType() {
        // Returns "WIFI" only when the active network is connected and of WiFi type; any other
        // case, including no active network, gives an empty string.
        String strNetworkType = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            }
        }
        return strNetworkType;
    }
}
