/*
 * Holds one process-wide Universal Image Loader, created and initialised on the first getInstance
 * call and returned on every later call. The other two methods only rename getInstance and
 * displayImage.
 */
package free.mobile.vollet.com.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's one Universal Image Loader, initialised with the default configuration on first use.
 */
public class ImageLoaderHelper extends ImageLoader {

    private static ImageLoaderHelper instance;

    protected ImageLoaderHelper() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create and initialise two loaders.
     */
    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            ImageLoaderHelper loader = new ImageLoaderHelper();
            // The application context is used so the loader, which lives for the whole process,
            // holds no Activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            instance = loader;
        }
        return instance;
    }

    public static ImageLoaderHelper getImageLoader(Context context) {
        return getInstance(context);
    }

    /**
     * Delegates to displayImage, which loads the image and sets it on the view asynchronously,
     * reporting progress to the listener.
     */
    public void loadImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImage(uri, imageView, listener);
    }
}
