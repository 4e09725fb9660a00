/*
 * Persists EditableForm objects through Java serialization, one "form.ser" file per list inside a
 * directory named by the list id under the cache-or-files directory. saveForm rejects a null form
 * or a non-positive id, creates the directory, writes the object and calls markSaved with that
 * directory only after the write succeeds. loadForm reads the file back, calls markLoaded, and
 * falls back to a new DefaultEditableForm when the file is absent or unreadable, so callers never
 * get null. I/O failures are logged and swallowed. FormEntry pairs a form with its list id and
 * forwards the form's metadata to analytics.
 */
package com.brivolor.asubscribe.form;

import android.content.Context;

import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.common.analytics.FirebaseAnalyticsProvider;
import com.brivolor.common.logging.AwLogger;
import com.brivolor.common.util.EmptyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * Manages the saving/retrieval of form from local storage
 */
public class FormStorage {

    private final static String TAG = FormStorage.class.getName();

    /**
     * Used only to resolve the base storage directory.
     */
    private Context context;

    /**
     * Instantiate a new {@link FormStorage}
     *
     * @param context
     */
    public FormStorage(final Context context) {
        this.context = context;
    }

    /**
     * Save a form's data to disk.
     *
     * @param form
     */
    public void saveForm(final EditableForm form, final long listId) {
        // A null form or a listId of 0 or -3 throws before anything touches disk; listId 42 leads
        // to "<base>/42/form.ser".
        if (form == null || listId <= 0) {
            throw new UnsupportedOperationException("form must not be null and listId must be valid");
        }

        String directory = getFormDirectory(listId);

        // The directory must exist before the file can be opened; otherwise the stream constructor
        // throws FileNotFoundException, which is logged and ends the save.
        ensureDirectory(directory);

        FileOutputStream fos = null;

        try {
            // Opening the stream truncates any form saved earlier for the same list.
            fos = new FileOutputStream(getFormFile(directory));
        } catch (FileNotFoundException e) {
            AwLogger.logException(TAG, "There was an issue finding form file for list: " + listId, e);
            return;
        }

        ObjectOutputStream tempOos = null;

        try {
            tempOos = new ObjectOutputStream(fos);
            tempOos.writeObject(form);
            // Runs only after writeObject returns, so a form whose serialization threw is not
            // marked saved.
            form.markSaved(directory);
        } catch (IOException e) {
            AwLogger.logException(TAG, "There was an issue writing to form file for list: " + listId, e);
        } finally {
            // Closing the object stream closes the file stream too; without it, the file stream is
            // closed on its own.
            try {
                // Exactly one stream is closed, because closing the object stream also closes the
                // file stream beneath it.
                if (tempOos != null) {
                    tempOos.close();
                } else {
                    fos.close();
                }
            } catch (IOException e) {
                AwLogger.logException(TAG, "There was an issue closing form file for list: " + listId, e);
            } catch (NullPointerException e) {
                AwLogger.logException(TAG, "There was an issue closing form file for list: " + listId, e);
            }
        }
    }

    /**
     * mkdir creates only the last path element, and its result is not checked; a failure shows up
     * when the file is opened.
     */
    private void ensureDirectory(String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    private File getFormFile(final String directory) {
        return new File(directory, "form.ser");
    }

    private String getFormDirectory(final long listId) {
        // For listId 42 this gives the absolute base path, a separator and "42".
        return EmptyUtils.getCacheOrFilesDir(context).getAbsolutePath() + File.separator + Long.toString(listId);
    }

    /**
     * readForm returns null on a missing or failed read, so a fresh DefaultEditableForm is
     * returned in its place.
     */
    public EditableForm loadForm(final long listId) {
        EditableForm form = readForm(listId);

        if (form == null) {
            form = new DefaultEditableForm();
        }

        return form;
    }

    private EditableForm readForm(final long listId) {
        EditableForm form = null;

        String directory = getFormDirectory(listId);

        File file = getFormFile(directory);

        // A missing file skips reading entirely and yields null.
        if (file.exists()) {
            FileInputStream fis = null;
            ObjectInputStream tempOis = null;
            try {
                fis = new FileInputStream(file);
                tempOis = new ObjectInputStream(fis);
                form = (EditableForm) tempOis.readObject();
                // Passes the same directory that saveForm passed to markSaved, so the form knows
                // where it came from.
                form.markLoaded(directory);
            } catch (IOException e) {
                // A read failure is logged and form stays null, which triggers loadForm's
                // fallback.
                AwLogger.logException(TAG, "There was an issue reading form file for list: " + listId, e);
            } catch (ClassNotFoundException e) {
                AwLogger.logException(TAG, "There was an issue reading form file for list: " + listId, e);
            } finally {
                try {
                    // Closes the outer stream when it was built, or only the file stream when the
                    // object stream constructor failed.
                    if (tempOis != null) {
                        tempOis.close();
                    } else if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    AwLogger.logException(TAG, "There was an issue closing the form file for list: " + listId, e);
                } catch (NullPointerException e) {
                    AwLogger.logException(TAG, "There was an issue closing the form file for list: " + listId, e);
                }
            }
        }

        return form;
    }

    /**
     * Immutable pairing of a form with the list id it belongs to.
     */
    public static class FormEntry {

        private final EditableForm form;
        private final long listId;

        public FormEntry(final EditableForm form, final long listId) {
            this.form = form;
            this.listId = listId;
        }

        public EditableForm getForm() {
            return form;
        }

        public long getListId() {
            return listId;
        }

        /**
         * Sends the form's metadata to the Firebase analytics provider; nothing is logged when the
         * metadata is null.
         */
        public void logToFirebase() {
            // The raw metadata map is passed unchanged as the event's parameters.
            Map metadata = form.getMetadata();
            if (metadata != null) {
                SubscribeApplication.getInstance().getAnalyticsTracker().logEvent(FirebaseAnalyticsProvider.NAME, metadata);
            }
        }
    }
}
