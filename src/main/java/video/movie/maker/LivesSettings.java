/*
 * Shows a settings screen whose one row opens a colour-picker dialog seeded with the background
 * colour held by DeviceManager. Confirming the dialog stores the picked colour and repaints the
 * preview swatch; cancelling changes nothing. The toolbar's up arrow closes the screen.
 */
package video.movie.maker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;

public class LivesSettings extends AppCompatActivity {
    View colorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The swatch is kept in a field so the dialog listener below can repaint it after a pick.
        colorView = findViewById(R.id.vBackgroundColor);
        colorView.setBackgroundColor(DeviceManager.getBackgroundColor());
        findViewById(R.id.llBackgroundColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the stored colour rather than from the swatch, so the two
                // agree only because onOk updates both.
                new AmbilWarnaDialog(LivesSettings.this, DeviceManager.getBackgroundColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // Storing first and then painting keeps the swatch equal to what
                        // DeviceManager will return the next time the screen opens.
                        DeviceManager.setBackgroundColor(color);
                        colorView.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                }).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing the activity returns to
        // the screen below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
