/*
 * Shows one image, loaded with Picasso from the "URL" string extra of the launching intent, and
 * closes when the image button is tapped. Nothing is loaded when the intent or the extra is
 * absent.
 */
package tw.selnevio.mm.declmobile.component;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import tw.selnevio.mm.declmobile.R;

public class SingleImageActivity extends AppCompatActivity {
    private static final String TAG = "SingleImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_image);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton);

        if (getIntent() != null) {
            String url = getIntent().getStringExtra("URL");
            if (url != null) {
                // URLs containing "file:" skip both the memory and the network cache, so every
                // open reads the image again instead of showing a cached copy; other URLs use
                // Picasso's default caching.
                if (url.contains("file:")) {
                    Log.w(TAG, "load without cache");
                    Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
                } else {
                    Picasso.with(this).load(url).into(imageView);
                }
            }
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is the only action the button performs.
                finish();
            }
        });
    }
}
