package com.alveno.blelib.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleLibConfig;
import com.alveno.blelib.BleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File helper.
 */
public class FileUtil {

    public static final String TAG = "FileUtil";

    /**
     * These request codes are passed to startActivityForResult. Callers match them in
     * onActivityResult to tell the file pickers apart.
     */
    public static final int CREATE_FILE_REQUEST = 4892;
    public static final int CHOOSE_FILE_REQUEST = 4893;
    public static final int CHOOSE_TREE_REQUEST = 5433;

    /**
     * The pattern yields names such as yyyy-MM-dd_HH.mm.ss, with no colons or spaces.
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used by several
     * threads at once.
     */
    public static final SimpleDateFormat FILE_DATE =
            new SimpleDateFormat("yyyy-MM-dd'_'HH.mm.ss", BleLibConfig.LOCALE);

    /**
     * File reference holds a file information.
     * This allows file reference storage without holding a file handle.
     */
    public static class FileRef {

        private File file;
        private DocumentFile documentFile;
        private Uri uri;

        /**
         * Constructs a file reference using the file Uri.
         *
         * @param uri The file Uri.
         */
        public FileRef(Uri uri) {
            // documentFile is left null here; call initDocumentFile before isFile, getName,
            // getLength or exists.
            this.uri = uri;
        }

        /**
         * Constructs a file reference using the file Uri.
         *
         * @param context Application context.
         * @param uri     The file Uri.
         */
        public FileRef(Context context, Uri uri) {
            this(uri);
            initDocumentFile(context);
        }

        /**
         * Constructs a file reference using the file.
         *
         * @param file The file to reference.
         */
        public FileRef(File file) {
            this(Uri.fromFile(file));
            this.file = file;
        }

        /**
         * Returns the file Uri.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Returns the document file handle.
         */
        public DocumentFile getDocumentFile() {
            return documentFile;
        }

        /**
         * Initializes the document file handle.
         *
         * @param context Application context.
         */
        public void initDocumentFile(Context context) {
            // fromSingleUri treats the Uri as one document, not as a directory tree.
            documentFile = DocumentFile.fromSingleUri(context, uri);
        }

        /**
         * Returns the file.
         */
        public File getFile() {
            return file;
        }

        /**
         * Checks if this file reference has a File handle.
         */
        public boolean hasFile() {
            return file != null;
        }

        /**
         * Indicates whether the file is a regular file.
         *
         * @see File#isFile()
         * @see DocumentFile#isFile()
         */
        public boolean isFile() {
            // File mode takes priority; without a File, documentFile must already be initialized.
            return file != null ? file.isFile() : documentFile.isFile();
        }

        /**
         * Indicates whether the file is a directory.
         *
         * @see File#isDirectory()
         * @see DocumentFile#isDirectory()
         */
        public boolean isDirectory() {
            return file != null ? file.isDirectory() : documentFile.isDirectory();
        }

        /**
         * Returns the name of the file.
         *
         * @see File#getName()
         * @see DocumentFile#getName()
         */
        public String getName() {
            return file != null ? file.getName() : documentFile.getName();
        }

        /**
         * Returns the length of the file in bytes.
         *
         * @see File#length()
         * @see DocumentFile#length()
         */
        public long getLength() {
            return file != null ? file.length() : documentFile.length();
        }

        /**
         * Indicates whether the file exists.
         *
         * @see File#exists()
         * @see DocumentFile#exists()
         */
        public boolean exists() {
            return file != null ? file.exists() : documentFile.exists();
        }

        @Override
        public String toString() {
            // File references print their absolute path, and document references print their Uri.
            return file != null ? file.getAbsolutePath() : uri.toString();
        }

        /**
         * Opens a file input stream for this file.
         * Only use this if you can ensure that there is access to the file.
         * For files chosen by the user use {@link #getInputStream}.
         *
         * @return A file input stream to read from this file; null on failure.
         */
        public FileInputStream getFileInputStream() {
            try {
                // The file-only openers need a reference that holds a File. The caller owns the
                // returned stream and must close it.
                return new FileInputStream(file);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open input stream: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a buffered input stream for this file.
         *
         * @return A buffered input stream to read from this file; null on failure.
         */
        public BufferedInputStream getBufferedInputStream() {
            try {
                return new BufferedInputStream(new FileInputStream(file));
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open input stream: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a file output stream to write to this file.
         * The file is created if it does not exist, or overwritten if it does.
         * Only use this if you can ensure that there is access to the file.
         * For files chosen by the user use {@link #getOutputStream}.
         *
         * @return A file output stream to write to this file; null on failure.
         */
        public FileOutputStream getFileOutputStream() {
            try {
                // FileOutputStream truncates an existing file before writing.
                return new FileOutputStream(file);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open output stream: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a buffered output stream to write to this file.
         * The file is created if it does not exist, or overwritten if it does.
         *
         * @return A buffered output stream to write to this file; null on failure.
         */
        public BufferedOutputStream getBufferedOutputStream() {
            try {
                return new BufferedOutputStream(new FileOutputStream(file));
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open output stream: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a file reader for this file.
         * Only use this if you can ensure that there is access to the file.
         * For files chosen by the user use {@link #getFileReader(Context)}.
         *
         * @return A file reader to read from this file; null on failure.
         */
        public FileReader getFileReader() {
            try {
                // FileReader and FileWriter use the platform default charset, which is UTF-8 on
                // Android.
                return new FileReader(file);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open file reader: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a buffered reader for this file.
         *
         * @return A buffered reader to read from this file; null on failure.
         */
        public BufferedReader getBufferedReader() {
            try {
                return new BufferedReader(new FileReader(file));
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open file reader: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a file writer for this file.
         * The file is created if it does not exist, or overwritten if it does.
         * Only use this if you can ensure that there is access to the file.
         * For files chosen by the user use {@link #getFileWriter(Context)}.
         *
         * @return A file writer to write to this file; null on failure.
         */
        public FileWriter getFileWriter() {
            try {
                return new FileWriter(file);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open file writer: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens a buffered writer for this file.
         * The file is created if it does not exist, or overwritten if it does.
         *
         * @return A buffered writer to write to this file; null on failure.
         */
        public BufferedWriter getBufferedWriter() {
            try {
                return new BufferedWriter(new FileWriter(file));
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open file writer: " + file.getAbsolutePath());
            }
            return null;
        }

        /**
         * Opens an input stream to read from this file.
         *
         * @param context Application context.
         * @return        The input stream; null on failure.
         */
        public InputStream getInputStream(Context context) {
            // Document references are opened through the ContentResolver, which requires access to
            // the Uri to have been granted.
            if (file != null)
                return getFileInputStream();
            try {
                return context.getContentResolver().openInputStream(uri);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open input stream: " + uri);
            }
            return null;
        }

        /**
         * Opens a buffered input stream for this file.
         *
         * @param context Application context.
         * @return        The buffered input stream; null on failure.
         */
        public BufferedInputStream getBufferedInputStream(Context context) {
            if (file != null)
                return getBufferedInputStream();
            // Any exception here, including a null descriptor or stream, is logged and turned into
            // a null result.
            try {
                return new BufferedInputStream(context.getContentResolver().openInputStream(uri));
            } catch (Exception e) {
                Log.e(TAG, "Failed to open input stream: " + uri);
            }
            return null;
        }

        /**
         * Opens an output stream to write to this file.
         *
         * @param context Application context.
         * @return        The output stream; null on failure.
         */
        public OutputStream getOutputStream(Context context) {
            if (file != null)
                return getFileOutputStream();
            try {
                return context.getContentResolver().openOutputStream(uri, "wt");
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "Failed to open output stream: " + uri);
            }
            return null;
        }

        /**
         * Opens a buffered output stream to write to this file.
         *
         * @param context Application context.
         * @return        The buffered output stream; null on failure.
         */
        public BufferedOutputStream getBufferedOutputStream(Context context) {
            if (file != null)
                return getBufferedOutputStream();
            try {
                return new BufferedOutputStream(context.getContentResolver().openOutputStream(uri, "wt"));
            } catch (Exception e) {
                Log.e(TAG, "Failed to open output stream: " + uri);
            }
            return null;
        }

        /**
         * Opens a file reader for this file.
         *
         * @param context Application context.
         * @return        The file reader; null on failure.
         */
        public FileReader getFileReader(Context context) {
            if (file != null)
                return getFileReader();
            try {
                // The caller owns the returned reader. The descriptor is opened read-only with
                // mode "r".
                return new FileReader(context.getContentResolver().openFileDescriptor(uri, "r")
                        .getFileDescriptor());
            } catch (Exception e) {
                Log.e(TAG, "Failed to open file reader: " + uri);
            }
            return null;
        }

        /**
         * Opens a buffered reader for this file.
         *
         * @param context Application context.
         * @return        The buffered reader; null on failure.
         */
        public BufferedReader getBufferedReader(Context context) {
            if (file != null)
                return getBufferedReader();
            try {
                return new BufferedReader(new FileReader(context.getContentResolver()
                        .openFileDescriptor(uri, "r").getFileDescriptor()));
            } catch (Exception e) {
                Log.e(TAG, "Failed to open file reader: " + uri);
            }
            return null;
        }

        /**
         * Opens a file writer for this file.
         * WARNING Files might not exist.
         *
         * @param context Application context.
         * @return        The file writer; null on failure.
         */
        public FileWriter getFileWriter(Context context) {
            if (file != null)
                return getFileWriter();
            try {
                // The descriptor is opened write-only with mode "w".
                return new FileWriter(context.getContentResolver().openFileDescriptor(uri, "w")
                        .getFileDescriptor());
            } catch (Exception e) {
                Log.e(TAG, "Failed to open file writer: " + uri);
            }
            return null;
        }

        /**
         * Opens a buffered writer for this file.
         * WARNING Files might not exist.
         *
         * @param context Application context.
         * @return        The buffered writer; null on failure.
         */
        public BufferedWriter getBufferedWriter(Context context) {
            if (file != null)
                return getBufferedWriter();
            try {
                return new BufferedWriter(new FileWriter(context.getContentResolver()
                        .openFileDescriptor(uri, "w").getFileDescriptor()));
            } catch (Exception e) {
                Log.e(TAG, "Failed to open file writer: " + uri);
            }
            return null;
        }
    }

    /**
     * Opens the input stream of the file referenced by the file reference,
     * and reads all data as a byte array.
     *
     * @param fileRef File reference to read from.
     * @param context Application context.
     * @return        Data of the file or null on failure.
     */
    @Nullable
    public static byte[] readData(FileRef fileRef, Context context) {
        // try-with-resources accepts a null resource. If opening failed, the stream is null and
        // the method returns null.
        try (InputStream inputStream = fileRef.getInputStream(context)) {
            if (inputStream == null)
                return null;
            // A document reference needs documentFile before getLength can report the size.
            if (!fileRef.hasFile())
                fileRef.initDocumentFile(context);
            // The buffer is sized from the reported length. read may return fewer bytes than
            // asked, so the loop repeats: 10 bytes delivered as 4 then 6 take two reads.
            int bytesLength = (int) fileRef.getLength();
            byte[] fileBytes = new byte[bytesLength];
            int offset = 0;
            while (offset != bytesLength) {
                int count = inputStream.read(fileBytes, offset, bytesLength - offset);
                if (count == -1)
                    break;
                offset += count;
            }
            // If the stream ends before the buffer is full, the result is null rather than partial
            // data. A zero-length file yields an empty array, because the loop never runs.
            if (offset != bytesLength)
                fileBytes = null;
            return fileBytes;
        } catch (Exception e) {
            Log.e(TAG, "Failed to read data: " + fileRef, e);
        }
        return null;
    }

    /**
     * Opens the output stream of the file referenced by the file reference,
     * and writes all data as a byte array.
     *
     * @param fileRef File reference to write to.
     * @param context Application context.
     * @param data    Data to write.
     * @return        Whether data was successfully written.
     */
    public static boolean writeData(FileRef fileRef, Context context, byte[] data) {
        try (OutputStream outputStream = fileRef.getOutputStream(context)) {
            // A null stream makes this throw, and the method returns false. Buffered data is
            // flushed when the stream closes.
            outputStream.write(data);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to write data: " + fileRef);
        }
        return false;
    }

    /**
     * Opens the input stream of the file referenced by the file reference,
     * and reads all lines as an array list.
     *
     * @param fileRef File reference to read from.
     * @param context Application context.
     * @return        Lines of the file or null on failure.
     */
    @Nullable
    public static ArrayList<String> readText(FileRef fileRef, Context context) {
        // If opening failed, the null reader throws on readLine, and the method returns null.
        // Returned lines exclude their terminators.
        try (BufferedReader bufferedReader = fileRef.getBufferedReader(context)) {
            ArrayList<String> lines = new ArrayList<>();
            String line;
            while ((line = bufferedReader.readLine()) != null)
                lines.add(line);
            return lines;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the output stream of the file referenced by the file reference,
     * and writes an entry for each line of text.
     * WARNING Files might not exist.
     *
     * @param fileRef File reference to write to.
     * @param context Application context.
     * @param text    Data to write.
     * @return        Whether data was successfully written.
     */
    public static boolean writeText(FileRef fileRef, Context context, List<String> text) {
        try (BufferedWriter bufferedWriter = fileRef.getBufferedWriter(context)) {
            // Every line, including the last, is followed by the platform line separator. An empty
            // list writes nothing.
            for (String line : text) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the contents of the file referenced by the file reference as a UTF-8 string.
     *
     * @param fileRef File reference to read from.
     * @param context Application context.
     * @return        The contents of the file; null on failure.
     */
    @Nullable
    public static String readString(FileRef fileRef, Context context) {
        byte[] bytes = readData(fileRef, context);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * Writes a string as UTF-8 to the file referenced by the file reference.
     * This overwrites the contents of the file.
     * WARNING Files might not exist.
     *
     * @param fileRef File reference to write to.
     * @param context Application context.
     * @param text    The text to write to the file.
     * @return        Whether data was successfully written.
     */
    public static boolean writeString(FileRef fileRef, Context context, String text) {
        // The string is always encoded as UTF-8, matching readString.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return writeData(fileRef, context, bytes);
    }

    /**
     * An interface to read data asynchronously.
     */
    public interface ReadDataAsync {

        /**
         * Called with the data read from the file.
         *
         * @param data Data of the file; null on error.
         */
        void onDataRead(byte[] data);
    }

    /**
     * An interface to write data asynchronously.
     */
    public interface WriteDataAsync {

        /**
         * Called with the result of writing the data to the file.
         *
         * @param written Whether data was successfully written.
         */
        void onDataWrite(boolean written);
    }

    /**
     * An interface to read text asynchronously.
     */
    public interface ReadTextAsync {

        /**
         * Called with the text read from the file.
         *
         * @param text Lines of the file; null on error.
         */
        void onTextRead(ArrayList<String> text);
    }

    /**
     * An interface to write text asynchronously.
     */
    public interface WriteTextAsync {

        /**
         * Called with the result of writing the lines to the file.
         *
         * @param written Whether data was successfully written.
         */
        void onTextWrite(boolean written);
    }

    /**
     * An interface to read data as string asynchronously.
     */
    public interface ReadStringAsync {

        /**
         * Called with the string read from the file.
         *
         * @param string Data of the file; null on error.
         */
        void onStringRead(String string);
    }

    /**
     * An interface to write data from string asynchronously.
     */
    public interface WriteStringAsync {

        /**
         * Called with the result of writing the string to the file.
         *
         * @param written Whether data was successfully written.
         */
        void onStringWrite(boolean written);
    }

    /**
     * Opens the input stream of the file referenced by the file reference, asynchronously.
     * After reading, the callback is called with the result on the UI thread.
     *
     * @param fileRef  File reference to read from.
     * @param context  Application context.
     * @param callback Called with the data or null on error on the UI thread.
     */
    public static void readDataAsync(final FileRef fileRef, final Context context,
                                     final ReadDataAsync callback) {
        // doInBackground runs on a worker thread and onPostExecute on the UI thread. execute()
        // runs tasks one at a time in submission order. The method must be called from the UI
        // thread, and the callback must not be null.
        new AsyncTask<Void, Void, byte[]>() {

            @Override
            protected byte[] doInBackground(Void... args) {
                return readData(fileRef, context);
            }

            @Override
            protected void onPostExecute(byte[] data) {
                callback.onDataRead(data);
            }
        }.execute();
    }

    /**
     * Opens the output stream of the file referenced by the file reference, asynchronously.
     * After writing, the callback is called with the result on the UI thread.
     * WARNING Files might not exist.
     *
     * @param fileRef  File reference to write to.
     * @param context  Application context.
     * @param data     Data to write.
     * @param callback Called with the result on the UI thread.
     */
    public static void writeDataAsync(final FileRef fileRef, final Context context, final byte[] data,
                                      final WriteDataAsync callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                return writeData(fileRef, context, data);
            }

            @Override
            protected void onPostExecute(Boolean written) {
                // writeData returns a primitive, so the boxed result is never null here.
                callback.onDataWrite(written);
            }
        }.execute();
    }

    /**
     * Opens the input stream of the file referenced by the file reference, asynchronously.
     * After reading, the callback is called with the result on the UI thread.
     *
     * @param fileRef  File reference to read from.
     * @param context  Application context.
     * @param callback Called with the lines or null on error on the UI thread.
     */
    public static void readTextAsync(final FileRef fileRef, final Context context,
                                     final ReadTextAsync callback) {
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(Void... args) {
                return readText(fileRef, context);
            }

            @Override
            protected void onPostExecute(ArrayList<String> lines) {
                callback.onTextRead(lines);
            }
        }.execute();
    }

    /**
     * Opens the output stream of the file referenced by the file reference, asynchronously.
     * After writing, the callback is called with the result on the UI thread.
     * WARNING Files might not exist.
     *
     * @param fileRef  File reference to write to.
     * @param context  Application context.
     * @param text     Lines to write.
     * @param callback Called with the result on the UI thread.
     */
    public static void writeTextAsync(final FileRef fileRef, final Context context, final List<String> text,
                                      final WriteTextAsync callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                return writeText(fileRef, context, text);
            }

            @Override
            protected void onPostExecute(Boolean written) {
                callback.onTextWrite(written);
            }
        }.execute();
    }

    /**
     * Opens the input stream of the file referenced by the file reference, asynchronously.
     * After reading, the callback is called with the result on the UI thread.
     *
     * @param fileRef  File reference to read from.
     * @param context  Application context.
     * @param callback Called with the string or null on error on the UI thread.
     */
    public static void readStringAsync(final FileRef fileRef, final Context context,
                                       final ReadStringAsync callback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... args) {
                return readString(fileRef, context);
            }

            @Override
            protected void onPostExecute(String string) {
                callback.onStringRead(string);
            }
        }.execute();
    }

    /**
     * Opens the output stream of the file referenced by the file reference, asynchronously.
     * After writing, the callback is called with the result on the UI thread.
     * WARNING Files might not exist.
     *
     * @param fileRef  File reference to write to.
     * @param context  Application context.
     * @param text     String to write.
     * @param callback Called with the result on the UI thread.
     */
    public static void writeStringAsync(final FileRef fileRef, final Context context, final String text,
                                        final WriteStringAsync callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... args) {
                return writeString(fileRef, context, text);
            }

            @Override
            protected void onPostExecute(Boolean written) {
                callback.onStringWrite(written);
            }
        }.execute();
    }

    /**
     * Formats a file name using file date format.
     *
     * @param name Prefix of the file name.
     * @param date File date.
     * @param ext  File extension.
     * @return     File name.
     */
    public static String fileNameDate(String name, Date date, String ext) {
        // The extension is preceded by a dot; a null extension adds nothing. For example, prefix
        // "log_" with extension "txt" gives "log_", then the date, then ".txt".
        return name + FILE_DATE.format(date) + (ext != null ? "." + ext : "");
    }

    /**
     * Formats a file name using the device address.
     *
     * @param name    Prefix of the file name.
     * @param address Address of the device.
     * @return        File name.
     */
    public static String fileNameAddress(String name, String address) {
        // Colons are removed, so a 17-character address becomes 12 characters. A null address
        // throws.
        return name + address.replaceAll(":", "");
    }

    /**
     * Creates a path.
     *
     * @param context Application context.
     * @param path    File path to create.
     * @return        Whether directory was created or existed.
     */
    public static boolean createPath(Context context, File path) {
        // The runtime storage permission is checked only from API 23 (M). Below that, the manifest
        // grant is assumed.
        boolean result = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
        if (result) {
            try {
                // An existing path counts as success. mkdirs also creates any missing parent
                // directories.
                result = path.exists() || path.mkdirs();
            } catch (SecurityException e) {
                Log.e(TAG, "Failed to create path: " + path.getAbsolutePath());
                result = false;
            }
        } else {
            Log.e(TAG, "Missing storage permission");
        }
        return result;
    }

    private static Intent createFileIntent(String fileName, String fileType) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE limits results to documents that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The title is only a suggested name that the user can change.
        if (fileName != null)
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // Without a type, any MIME type is accepted.
        intent.setType(fileType != null ? fileType : "*/*");
        return intent;
    }

    /**
     * Starts the system activity to let the user create a new file.
     *
     * @param activity Calling activity.
     * @param fileName Suggested file name (might not be used).
     * @param fileType File MIME type.
     */
    public static void createFile(Activity activity, String fileName, String fileType) {
        activity.startActivityForResult(createFileIntent(fileName, fileType), CREATE_FILE_REQUEST);
    }

    /**
     * Starts the system activity to let the user create a new file.
     *
     * @param fragment Calling fragment.
     * @param fileName Suggested file name (might not be used).
     * @param fileType File MIME type.
     */
    public static void createFile(Fragment fragment, String fileName, String fileType) {
        fragment.startActivityForResult(createFileIntent(fileName, fileType), CREATE_FILE_REQUEST);
    }

    private static Intent chooseFileIntent(String fileType) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(fileType != null ? fileType : "*/*");
        return intent;
    }

    /**
     * Starts the system activity to let the user choose a file.
     *
     * @param activity Calling activity.
     * @param fileType File MIME type.
     */
    public static void chooseFile(Activity activity, String fileType) {
        activity.startActivityForResult(chooseFileIntent(fileType), CHOOSE_FILE_REQUEST);
    }

    /**
     * Starts the system activity to let the user choose a file.
     *
     * @param fragment Calling fragment.
     * @param fileType File MIME type.
     */
    public static void chooseFile(Fragment fragment, String fileType) {
        fragment.startActivityForResult(chooseFileIntent(fileType), CHOOSE_FILE_REQUEST);
    }

    private static Intent chooseTreeIntent() {
        // Directory picking takes no category or MIME type.
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    }

    /**
     * Starts the system activity to let the user choose a directory.
     *
     * @param activity Calling activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void chooseTree(Activity activity) {
        BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
        activity.startActivityForResult(chooseTreeIntent(), CHOOSE_TREE_REQUEST);
    }

    /**
     * Starts the system activity to let the user choose a directory.
     *
     * @param fragment Calling fragment.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void chooseTree(Fragment fragment) {
        BleUtil.requireApiLevel(Build.VERSION_CODES.LOLLIPOP);
        fragment.startActivityForResult(chooseTreeIntent(), CHOOSE_TREE_REQUEST);
    }
}
