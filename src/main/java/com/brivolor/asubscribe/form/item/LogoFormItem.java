/*
 * Manages a form's logo: it shows the image or a placeholder in an ImageView, lets the user pick a
 * new image from a URI or delete it while in edit mode, and keeps it as logo.png in a given
 * directory. setForm starts an asynchronous Picasso load through LogoLoadTarget. Its callbacks
 * either install the bitmap with changeLogoBitmap or clear the URI and show an error dialog. The
 * logoChanged flag, set by deletion and by changeLogoBitmap, decides whether the next save writes
 * the file. bind must run before the edit-mode methods, since they use both the ImageView and the
 * delete button.
 */
package com.brivolor.asubscribe.form.item;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.EditableField;
import com.brivolor.asubscribe.form.FormChangeListener;
import com.brivolor.asubscribe.form.metadata.LogoFormItemMetaData;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.common.dialog.DialogFactory;
import com.brivolor.common.logging.AwLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogoFormItem implements EditableField<ImageView, LogoFormItemMetaData>
{
    private static final String TAG = LogoFormItem.class.getName();
    /**
     * Shared by every instance. Picasso holds targets weakly, so each pending LogoLoadTarget is
     * kept here until its success or failure callback removes it.
     */
    public static final transient List<Target> IMAGE_LOAD_REQUESTS = new ArrayList<>();

    public transient ImageView logoView;
    public LogoFormItemMetaData formItem;
    transient Button deleteButton;

    // Logo placeholders
    private transient Bitmap lightPlaceholder;
    private transient Bitmap darkPlaceholder;
    /**
     * Dirty flag set when the logo is replaced or deleted, and cleared by every saveLogoToFile
     * call, whether or not that call wrote anything.
     */
    private boolean logoChanged = false;
    /**
     * True when applyStyle saw a disabled item; selects which placeholder updatePlaceholder shows.
     */
    private boolean useLightPlaceholder = false;


    public LogoFormItem(LogoFormItemMetaData formItem)
    {
        this.formItem = formItem;
    }

    public void bind(ImageView logoView, Button deleteButton, FormChangeListener listener)
    {
        this.deleteButton = deleteButton;
        bindLogo(logoView, listener);
    }

    /**
     * Requires deleteButton to be set already, as bind does, because its listener is attached
     * here. The logo stays hidden when there is no bitmap or when the bitmap matches a placeholder
     * pixel for pixel.
     */
    public void bindLogo(ImageView logoView, final FormChangeListener listener)
    {
        this.logoView = logoView;
        Bitmap bitmap = formItem.getBitmap();
        if (bitmap == null || isDefaultLogo(bitmap)) {
            this.logoView.setVisibility(View.GONE);
        } else {
            this.logoView.setVisibility(View.VISIBLE);
            this.logoView.setImageBitmap(bitmap);
        }

        this.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                listener.onFormChanged(formItem);
            }
        });
        // Deleting clears both bitmap and URI, so a later setForm with the old URI loads it again,
        // and a later loadLogo sees a null bitmap and deletes logo.png.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                formItem.setBitmap(null);
                formItem.setUri(null);
                updatePlaceholder();
                logoChanged = true;
                deleteButton.setVisibility(View.GONE);
            }
        });

        // setOnClickListener makes a view clickable, so this has to come after it; clicks reach
        // the listener only once enterEditMode enables them.
        this.logoView.setClickable(false);

    }

    @Override
    public void enterEditMode()
    {
        // A visible logo must hold a BitmapDrawable for this cast; a hidden one is just shown, and
        // no delete button is laid out for it.
        if (logoView.getVisibility() == View.VISIBLE) {
            final Drawable d = logoView.getDrawable();
            layoutDeleteButton(((BitmapDrawable)d).getBitmap());
        } else {
            logoView.setVisibility(View.VISIBLE);
        }

        logoView.setClickable(true);
    }

    @Override
    public void exitEditMode()
    {
        // A real logo stays visible, but a missing or placeholder one is hidden; the delete button
        // is hidden in every case.
        Bitmap bitmap = formItem.getBitmap();
        if (bitmap == null || isDefaultLogo(bitmap)) {
            logoView.setVisibility(View.GONE);
        }
        deleteButton.setVisibility(View.GONE);
        logoView.setClickable(false);
    }

    /**
     * directory is where logo.png is kept. A null bitmap deletes the file, and a non-null one is
     * written only if logoChanged is set.
     */
    public void loadLogo(String directory)
    {
        Bitmap logo = formItem.getBitmap();
        if (logo != null) {
            saveLogo(logo, directory);
        } else {
            deleteLogoFile(directory);
        }
    }

    public void restoreLogo(String directory)
    {
        // With no bitmap in memory this reads logo.png, and if the file is missing loadLogoFile
        // falls back to the same null bitmap. Only an existing bitmap is pushed to the view here.
        if (formItem.getBitmap() == null) {
            Bitmap logo = loadLogoFile(directory);
            formItem.setBitmap(logo);
        }
        else {
            logoView.setImageBitmap(formItem.getBitmap());
        }
    }

    @Override
    public void setForm(LogoFormItemMetaData metaData)
    {
        Uri newURI = metaData.getUri();
        // Only a new, non-null URI triggers a load; a null or unchanged URI is ignored, which is
        // why the failure paths clear the URI so the same one can be tried again.
        if (newURI != null && !newURI.equals(formItem.getUri())) {
            formItem.setUri(newURI);
            requestLogoLoad();
        }
    }

    // Picks the placeholder shade from the state and refreshes the placeholder
    @Override
    public void applyStyle(FormItemState formItemState)
    {
        if (!formItemState.isEnabled()) {
            useLightPlaceholder = true;
        } else {
            useLightPlaceholder = false;
        }
        updatePlaceholder();
    }

    private void requestLogoLoad()
    {
        // The target is registered before the load starts, because Picasso can call back
        // synchronously from its memory cache and the callback removes the entry.
        final LogoLoadTarget target = new LogoLoadTarget(logoView);
        IMAGE_LOAD_REQUESTS.add(target);

        Picasso.with(logoView.getContext())
                .load(formItem.getUri())
                .into(target);
    }

    public void changeLogoBitmap(ImageView logoView, Bitmap bitmap)
    {
        // A null view argument means the bound logoView.
        if (logoView == null) {
            logoView = this.logoView;
        }
        logoChanged = true;
        formItem.setBitmap(bitmap);
        logoView.setImageBitmap(bitmap);
        layoutDeleteButton(bitmap);
        // Here formItem's URI is compared with itself, so setForm does not start another load.
        setForm(formItem);
    }

    private void saveLogoToFile(Bitmap logoBitmap, String directory, String filename)
    {
        // Writes only when there is a bitmap, a directory and an unsaved change; for example, a
        // bitmap just restored from the file and saved again writes nothing.
        if (logoBitmap != null && directory != null && logoChanged) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(directory, filename));
                // PNG is lossless, so the quality value of 100 does not change the output.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                AwLogger.logException(TAG, "There was an issue finding the tempLogo file for list: "
                        + directory, e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    AwLogger.logException(TAG, "There was an issue closing the tempLogo file for list: "
                            + directory, e);
                }
            }
        }

        // Cleared even when nothing was written or the file could not be opened, so a failed save
        // is not repeated by the next call.
        logoChanged = false;
    }

    public void saveLogo(Bitmap logoBitmap, String directory)
    {
        saveLogoToFile(logoBitmap, directory, "logo.png");
    }

    public Bitmap loadLogoFile(String directory)
    {
        Bitmap logoBitmap;

        // Decodes logo.png with default options; a missing file returns the in-memory bitmap
        // instead, and a file that cannot be decoded gives null.
        File file = new File(directory, "logo.png");
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            logoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        else {
            logoBitmap = formItem.getBitmap();

        }

        // Positions and shows the delete button only when it has been bound and there is a bitmap.
        if (deleteButton != null && logoBitmap != null) {
            layoutDeleteButton(logoBitmap);
        }

        return logoBitmap;
    }

    /**
     * Computes scaleFactor, the ratio of bitmap size to drawn size, and a Y offset in one of three
     * cases: taller than 100dp, narrower than the display, or otherwise. Example with density 2
     * and a 300x400 bitmap: 100dp is 200 px and 400 > 200, so scaleFactor is 2 and Y is (40 px
     * minus the icon height) / 2. correctedWidth is then 150, and on a 1080 px display X is 540 +
     * 75 minus half the icon width.
     */
    private void layoutDeleteButton(Bitmap bitmap)
    {

        Context context = logoView.getContext();
        // Hidden while it is moved, then shown again at the end.
        deleteButton.setVisibility(View.GONE);
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float scaleFactor = 0;
        if (bitmap.getHeight() > (int)(100 * context.getResources().getDisplayMetrics().density)) {
            scaleFactor = ((float) bitmap.getHeight()) / (100 * context.getResources().getDisplayMetrics().density);
            deleteButton.setY(((20 * context.getResources().getDisplayMetrics().density) - context.getResources().getDrawable(R.drawable.ic_edit_delete).getIntrinsicHeight()) / 2);
        } else if (bitmap.getWidth() < display.getWidth()) {
            scaleFactor = 1;
            deleteButton.setY(((100 * context.getResources().getDisplayMetrics().density) - context.getResources().getDrawable(R.drawable.ic_edit_delete).getIntrinsicHeight() - bitmap.getHeight()) / 2);
        } else {
            // Float division: 1500/1080 gives about 1.39.
            scaleFactor = (float) bitmap.getWidth() / display.getWidth();
            deleteButton.setY(bitmap.getHeight() * scaleFactor);
        }

        float correctedWidth = 0;
        if (scaleFactor != 0) {
            correctedWidth = bitmap.getWidth() / scaleFactor;
        }
        // Puts the icon's centre at displayWidth/2 + correctedWidth/2, the right edge of an image
        // that wide centred on the display; display.getWidth() / 2 uses integer division.
        deleteButton.setX(display.getWidth() / 2 + (correctedWidth) / 2 - (context.getResources().getDrawable(R.drawable.ic_edit_delete).getIntrinsicWidth()) / 2);

        deleteButton.setVisibility(View.VISIBLE);

    }

    /**
     * Compares pixels with sameAs against both placeholder bitmaps, so a stored placeholder image
     * counts as no logo.
     */
    private boolean isDefaultLogo(final Bitmap bitmap)
    {
        Resources resources = logoView.getContext().getResources();
        return bitmap.sameAs(getLightPlaceholder(resources)) || bitmap.sameAs(getDarkPlaceholder(resources));
    }

    private Bitmap getDarkPlaceholder(Resources resources)
    {

        // Decoded on first use and cached in the field for later comparisons.
        if (darkPlaceholder == null) {
            darkPlaceholder = BitmapFactory.decodeResource(resources, R.drawable.ic_edit_logo_dark);
        }
        return darkPlaceholder;
    }

    private Bitmap getLightPlaceholder(Resources resources)
    {
        if (lightPlaceholder == null) {
            lightPlaceholder = BitmapFactory.decodeResource(resources, R.drawable.ic_edit_logo_light);
        }
        return lightPlaceholder;
    }

    private void updatePlaceholder()
    {
        // Replaces the image only when there is no bitmap, so a real logo is never covered by the
        // placeholder.
        if (formItem.getBitmap() == null) {
            Resources resources = logoView.getContext().getResources();
            Drawable placeholder;
            if (useLightPlaceholder) {
                placeholder = resources.getDrawable(R.drawable.edit_logo_light);
            } else {
                placeholder = resources.getDrawable(R.drawable.edit_logo_dark);
            }
            logoView.setImageDrawable(placeholder);
        }

    }

    private void deleteLogoFile(String directory)
    {
        File logoFile = new File(directory, "logo.png");
        // The boolean result is ignored, so a missing file is not treated as an error.
        logoFile.delete();
    }

    private void showLoadError()
    {
        Context context = logoView.getContext();
        // Unwraps one ContextWrapper layer when the view's context is not the activity itself; the
        // result must be a BaseActivity, or the cast below throws ClassCastException.
        if (!(context instanceof BaseActivity) && (context instanceof ContextWrapper)) {
             context = ((ContextWrapper) context).getBaseContext();
        }
        DialogFactory.createMessageDialog(
                context.getString(R.string.fail_logo_load_message),
                context.getString(R.string.fail_logo_load_title),
                null)
                .show(((BaseActivity)context).getSupportFragmentManager(), "LoadLogoError");
    }

    private class LogoLoadTarget implements Target
    {
        private final ImageView imageView;

        LogoLoadTarget(ImageView imageView)
        {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from)
        {
            // Images of 4096 pixels or more on either side are rejected
            if (loadedBitmap.getWidth() >= 4096 || loadedBitmap.getHeight() >= 4096) {
                // Clearing the URI lets setForm accept the same URI again later.
                formItem.setUri(null);
                showLoadError();
            } else {
                changeLogoBitmap(imageView, loadedBitmap);
            }
            // List removal uses equals, which matches any target bound to the same ImageView; each
            // callback removes one entry.
            IMAGE_LOAD_REQUESTS.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable placeholder)
        {
            // Same cleanup as a rejected image: an error dialog, a cleared URI, and the target
            // released from the list.
            showLoadError();
            formItem.setUri(null);
            IMAGE_LOAD_REQUESTS.remove(this);

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LogoLoadTarget that = (LogoLoadTarget)o;

            // Two targets are equal when their image views are equal or both null, which matches
            // hashCode.
            return !(imageView != null ? !imageView.equals(that.imageView) : that.imageView != null);

        }

        @Override
        public int hashCode()
        {
            return imageView != null ? imageView.hashCode() : 0;
        }
    }

}
