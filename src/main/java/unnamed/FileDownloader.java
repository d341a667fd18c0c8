package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileDownloader extends TransferAgent {

    /** File where to write at the end of downloading */
    private FileConnection connection;

    private OutputStream output;

    private String url;

    private static String currentFolder = null;

    public FileDownloader() {
        super("DownloadAgent");
    }

    protected final void onStop() {
        super.onStop();

        try {
            if (null != output) {
                output.close();
                output = null;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        try {
            if (null != connection) {
                connection.close();
                connection = null;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
    }


    protected final void onStart() {
        super.onStart();
    }


    protected final void transfer() {
        long bytesDone = getBytesDone();

        {

            // Transfer the file

            byte buf[] = new byte[1024];

            int read;

            InputStream input = getStream();

            try {

                // Reading starts from the current stream position. The output was opened at
                // getBytesDone(), so a partial file is resumed.
                for (read = input.read(buf); read > 0; read = input.read(buf)) {

                    output.write(buf, 0, read);

                    bytesDone += read;

                    setBytesDone(bytesDone);
                    setProgress(getProgress() + read);
                }

                // The stream must be closed before renaming the .part file to its final name.
                output.close();
                output = null;

                Log.info("   renaming .part file to " + getFileName());
                connection.rename(getFileName());
                // Получить URL локального файла
                url = connection.getURL();

                connection.close();
                connection = null;

            } catch (IOException ioe) {
                ioe.printStackTrace();
                // A broken transfer is a failed download, not a complete file. This string is
                // built and then discarded.
                setStatus(-1);
                new StringBuffer().append("Downloading failed: ").append(ioe.getMessage()).toString();
            } finally {
                // http input stream не закрывается
                setStepPercent(DONE);
            }
        }
    }


    protected final void openOutput() {
        int nextStep = DONE;
        try {
            Log.info("   opening file for writing: " + connection.getURL());
            // The output is opened at the offset equal to the existing .part size.
            output = connection.openOutputStream(getBytesDone());
            nextStep = TRANSFER;

        } catch (IOException ioe) {
            Log.printAt(ioe.getMessage(), (byte) 3);
        }

        setStepPercent(nextStep);
    }


    /**
     * Check the destination file; if it does not exist locally, open or create its .part file and resume from its size.
     */
    protected final void prepareFile() {

        int nextStep = DONE;

        String destFile = getFileName();
        // checking for the destination file if exists, ready for writing...
        try {
            // RU проверка существования файла

            connection = openFile(destFile);

            boolean exists = connection.exists();
            if (exists) {
                Log.info(destFile + " exists locally.");

                nextStep = DONE;
                // A file that already exists is reported as complete without opening an output,
                // and its URL is recorded.
                setProgress(COMPLETE);
                // Получить URL локального файла
                url = connection.getURL();

                connection.close();
                connection = null;
            }

            if (false == exists) {
                connection.close();

                connection = openFile(destFile + ".part");

                if (!connection.exists()) {
                    connection.create();
                } else {

                    // An existing .part file sets the resume offset to its current size.
                    setBytesDone(connection.fileSize());

                }

                Log.info("  Range: " + connection.getName() +

                        " offset " + getBytesDone());

                nextStep = CONNECT;

                // output stream will be created on next step
            }

        } catch (IOException ce) {
            ce.printStackTrace();
            new StringBuffer().append("Failed to create destination file: ").append(destFile).append(".part").append('(').append(ce.getMessage())
                    .append(')').toString();
        }

        setStepPercent(nextStep);
    }


    public static FileConnection openFile(String destFile) throws IOException {

        try {
            String currentRootUrl = LocaleInfo.getRootUrl();

            FileConnection connection = (FileConnection) Connector.open(currentRootUrl);

            try {
                // Synchronizing on the URL string only excludes callers holding the same String
                // instance.
                synchronized (currentRootUrl) {
                    if (!connection.exists()) {
                        Log.info("Creating folder: " + currentRootUrl);
                        connection.mkdir();
                    }
                }
            } finally {
                connection.close();
            }

            if (null != currentFolder) {

                currentRootUrl += currentFolder + "/";

                connection = (FileConnection) Connector.open(currentRootUrl);

                try {
                    synchronized (currentRootUrl) {
                        if (!connection.exists()) {
                            Log.info("Creating folder: " + currentRootUrl);
                            connection.mkdir();
                        }
                    }
                } finally {
                    connection.close();
                }

            }

            // The folder from setFolder applies to every downloader, since it is a static field.
            return (FileConnection) Connector.open(currentRootUrl + destFile, Connector.READ_WRITE);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }

    }


    /**
     * Получить URL локального файла.
     * 
     * @return
     */
    public final String getUrl() {
        return url;
    }


    /**
     * Установить поддиректорию, где во внутреннем хранилище расположены файлы.
     * 
     * @param relativeRoot
     */
    public static void setFolder(String relativeRoot) {
        FileDownloader.currentFolder = relativeRoot;
    }


    /**
     * @param url
     *            the url to set
     */
    public final void setUrl(String url) {
        this.url = url;
    }

}
