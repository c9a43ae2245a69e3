/*
 * Activity that only shows the loading layout; it reads no extras and adds no behaviour beyond
 * setting the view.
 */
package minomex.tentatavendita;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class importa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
    }
}
