// Stand-in for the zxing barcode scanner: no camera here, the code the TV shows is typed in and returned as "scan_result" with result code 11.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("ip&hotelid&roomid");
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(11, new Intent().putExtra("scan_result", input.getText().toString().trim()));
            finish();
        });
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }
}
