/*
 * Hosts a full-screen editor for one form element passed in the intent under "formItemMetaData".
 * onCreate injects dependencies, asks the element's type for a FormViewHost presenter, inflates
 * the presenter's layout and attaches the presenter to it. It then restores any saved state and
 * binds the element. Saving lets the presenter write its edits back into the element and returns
 * the element as the result; closing any other way sets no result.
 */
package com.brivolor.asubscribe.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;
import com.brivolor.asubscribe.component.FormItemEditComponentImpl;
import com.brivolor.common.BaseScreen;

import java.util.EnumSet;

/**
 * @param <X> The edited {@link FormElement}. Its type must implement {@link FormPresenterProvider}.
 */
@Deprecated
public class FormItemEditActivity<X extends FormElement> extends BaseActivity {

  protected FormViewHost<X> presenter = null;
  protected X formItemMetaData;

  @Override
  public EnumSet<BaseScreen.ToolbarMode> getModes() {
    return EnumSet.of(BaseScreen.ToolbarMode.TOOLBAR);
  }

  @Override
  public String getScreenName() {
    // Needs a presenter, which exists only when the intent carried the element.
    return getString(presenter.getTitleResId());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.form_item_edit, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The base class gets the first chance at the item; ids matched by neither branch stay
    // unhandled.
    boolean handled = super.onOptionsItemSelected(item);
    if (!handled) {
      handled = true;
      final int itemId = item.getItemId();
      if (itemId == R.id.menu_save) {
        onSaveFormItemEdit();
      } else if (itemId == android.R.id.home) {
        closeEditor();
      } else {
        handled = false;
      }
    }
    return handled;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    formItemMetaData = null;
    if (getIntent() != null && getIntent().hasExtra("formItemMetaData")) {
      formItemMetaData = (X) getIntent().getParcelableExtra("formItemMetaData");
    }

    // Injection is done here by hand; the double cast through the raw type lets a
    // FormItemEditActivity<X> pass as FormItemEditActivity<FormElement>.
    FormItemEditComponentImpl.newBuilder()
        .build()
        .inject((FormItemEditActivity<FormElement>) (FormItemEditActivity) this);

    if (formItemMetaData != null) {
      presenter = createPresenter(formItemMetaData);
      if (presenter != null) {
        int layoutResId = presenter.getLayoutResId();
        inflateLayout(layoutResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
          actionBar.setHomeActionContentDescription(R.string.menu_cancel);
        }
        ViewGroup root = findViewById(R.id.drawer_root_content);
        presenter.attachTo(root);
        // State is restored before bindItem, so bindItem can see what was saved.
        if (savedInstanceState != null) {
          presenter.restoreState(savedInstanceState);
        }
        presenter.bindItem(formItemMetaData);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private FormViewHost<X> createPresenter(X metaData) {
    // Throws ClassCastException when the element's type is not a FormPresenterProvider.
    return (FormViewHost<X>) ((FormPresenterProvider) metaData.getType()).getPresenter();
  }

  @Override
  protected boolean isInjectionEnabled() {
    return false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Without the item extra no presenter was made, and there is nothing to save.
    if (presenter != null) {
      presenter.saveState(outState);
    }
  }

  public void onSaveFormItemEdit() {
    // unbindItem must run first so that the parceled element carries the edits.
    presenter.unbindItem(formItemMetaData);
    Intent result =
        new Intent().putExtra("formItemMetaData", (Parcelable) formItemMetaData);
    setResult(Activity.RESULT_OK, result);
    closeEditor();
  }

  protected void closeEditor() {
    // The exit animation is set right after finish, which is when Android applies it.
    finish();
    overridePendingTransition(R.anim.stay_put, R.anim.bottom_out);
  }

  @Override
  public void onBackPressed() {
    closeEditor();
  }

  public FormViewHost<X> getFormItemEditPropertyPresenter() {
    return presenter;
  }
}
