package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

/**
 * Loads an icon in the background, draws the given image over it and hands the results to the view.
 */
public final class ImageLoader extends Thread implements EngineListener {

    private Button target;
    
    private Callback callback;
    
    private LaunchRequest source;
    
    private Image overlay;
    
    private InputStream stream;

    /** Set once onTaskFinished has run for the download, whether or not a stream was opened. */
    private boolean downloadEnded;

    public ImageLoader(Callback callback, Button target, LaunchRequest source, Image overlay) {
        this.callback = callback;
        this.target = target;
        this.source = source;
        this.overlay = overlay;
    }

    private InputStream openStream(String url) {
        // The fields are cleared first so the wait loop below only ends once onTaskFinished has
        // run for this download.
        stream = null;
        downloadEnded = false;
        if (url.startsWith("classpath:")) {
			stream = getClass().getResourceAsStream(url.substring("classpath:".length()));
		} else if (url.startsWith("http")) {
        	final FileDownloader downloader = new FileDownloader();
        	downloader.addListener(this);
        	final HttpRequest request = new HttpRequest(url);
        	request.setMethod("GET");
    		downloader.setRequest(request);
        	downloader.start();
            // onTaskFinished sets the stream and notifies the downloader
            synchronized (downloader) {
                // Loops until onTaskFinished has run; if the download or opening failed the stream
                // stays null.
                while (!downloadEnded) {
                    try {
                        downloader.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if (url.startsWith("res://")) {
			// Unlike classpath:, this returns directly without going through the stream field.
			return getClass().getResourceAsStream(url.substring("res://".length()));
        }
        return stream;
    }

    public final void run() {
        // A null stream, meaning an unknown scheme or a missing resource, skips loading without
        // any callback.
        InputStream stream = openStream(source.getIconUrl());
        if (null != stream) {
            try {
                Image loaded = Image.load(stream);
                // The icon is scaled to 61x45 and drawn over a black fill, so transparent areas
                // become black, and then the overlay is drawn on top.
                Image image = ImageScaler.scale(loaded, 61, 45);
                Image composed = Image.create(image.getWidth(), image.getHeight());
                Painter2 g = composed.getPainter();
                g.setColor(Integer.parseInt("000000", 16));
                g.setClip(0, 0, image.getWidth(), image.getHeight());
                g.drawImage(image, 0, 0);
                g.drawImage(overlay, 0, 0);
                
                Image largeImage = ImageScaler.scale(loaded, 72, 56);
                target.setIcon(composed);
                target.setLargeImage(largeImage);
                target.setSmallImage(largeImage);
                callback.onLoaded();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void onTaskStarted(LoopThread loopThread) {
        
    }

    public final void onTaskFinished(LoopThread loopThread) {
        // Only events from the thread named DownloadAgent carry a finished download.
        if ("DownloadAgent".equals(loopThread.getName())) {
            FileDownloader task = (FileDownloader) loopThread;
            synchronized (task) {
                String location = task.getUrl();
				try {
					// The downloaded location is opened as a connection URL, and the result is
					// handed to the thread waiting in openStream. A failed download has no location.
					if (null != location) {
						this.stream = Connector.openInputStream(location);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.info("icon file is " + location);
                downloadEnded = true;
                task.notifyAll();
            } 
        }
    }
}
