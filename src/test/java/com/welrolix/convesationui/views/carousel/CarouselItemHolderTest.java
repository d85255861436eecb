/*
 * Serves one generated PNG from a local HTTP server and binds a carousel holder to an item whose
 * picture is that URL. It then recycles the holder and rebinds it to an item without a picture.
 * Next it waits until DataManager holds an image under that URL and checks that the thumbnail
 * still shows the drawable it had after the second bind. The server is stopped in the finally
 * block whatever the outcome.
 */
package com.welrolix.convesationui.views.carousel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welrolix.convesationui.R;
import com.welrolix.nanoengine.model.MultiAnswerItem;
import com.welrolix.sdkcore.utils.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

/** A carousel card rebound before its earlier picture arrives keeps the picture of the item it now shows. */
@RunWith(RobolectricTestRunner.class)
public class CarouselItemHolderTest {

    @Test
    public void latePictureOfThePreviousItemIsDropped() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which getAddress() reads back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pump.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pump.png";
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            CarouselItemsViewAdapter adapter = new CarouselItemsViewAdapter(new WeakReference<>(activity));
            adapter.setData(List.of(new MultiAnswerItem("Pump", "pictured", url, false, null),
                    new MultiAnswerItem("Valve", "no picture", null, false, null)), 0L);
            CarouselItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, 0);
            // Recycling before the second bind mimics a list reusing a holder while its first
            // picture load is still pending.
            adapter.onViewRecycled(holder);
            adapter.onBindViewHolder(holder, 1);
            ImageView thumb = holder.itemView.findViewById(R.id.c_item_thumb);
            Drawable shown = thumb.getDrawable();
            long end = System.currentTimeMillis() + 20000;
            // Polls for at most 20 seconds, and each pass idles the main looper so work posted to
            // it while waiting can run.
            while (DataManager.getInstance().getImageById(url) == null && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(DataManager.getInstance().getImageById(url));
            // One more idle runs anything posted after the image was stored, so a late thumbnail
            // update would already have happened.
            shadowOf(Looper.getMainLooper()).idle();
            // assertSame compares identity, so even a new drawable that looks the same fails.
            assertSame(shown, thumb.getDrawable());
        } finally {
            server.stop(0);
        }
    }
}
