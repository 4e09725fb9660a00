/*
 * A value field whose text is stored under "text" and its default under "textDefault".
 */
package com.brivolor.asubscribe.form;

public class TextFormItem extends ValueFormItem<TextFormItemMetaData> {

  @Override
  String getTextKey() {
    return "text";
  }

  @Override
  String getDefaultTextKey() {
    return "textDefault";
  }
}
