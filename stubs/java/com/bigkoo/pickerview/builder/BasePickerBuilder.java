/*
 * Stand-in for the setters the builders of Android-PickerView (not served here) have in common; each one
 * stores its value in the PickerOptions that the built picker reads.
 */
package com.bigkoo.pickerview.builder;

import com.bigkoo.pickerview.configure.PickerOptions;

@SuppressWarnings("unchecked")
public abstract class BasePickerBuilder<B extends BasePickerBuilder<B>> {

    protected final PickerOptions options;

    protected BasePickerBuilder(PickerOptions options) {
        this.options = options;
    }

    public B setSubmitText(String text) {
        options.textContentConfirm = text;
        return (B) this;
    }

    public B setCancelText(String text) {
        options.textContentCancel = text;
        return (B) this;
    }

    public B setTitleText(String text) {
        options.textContentTitle = text;
        return (B) this;
    }

    /** Text size of the submit and cancel buttons, in sp. */
    public B setSubCalSize(int sp) {
        options.textSizeSubmitCancel = sp;
        return (B) this;
    }

    public B setTitleSize(int sp) {
        options.textSizeTitle = sp;
        return (B) this;
    }

    public B setTitleColor(int color) {
        options.textColorTitle = color;
        return (B) this;
    }

    public B setSubmitColor(int color) {
        options.textColorConfirm = color;
        return (B) this;
    }

    public B setCancelColor(int color) {
        options.textColorCancel = color;
        return (B) this;
    }

    public B setTitleBgColor(int color) {
        options.bgColorTitle = color;
        return (B) this;
    }

    /** Background of the wheels. */
    public B setBgColor(int color) {
        options.bgColorWheel = color;
        return (B) this;
    }

    public B isCenterLabel(boolean centerLabel) {
        options.isCenterLabel = centerLabel;
        return (B) this;
    }

    /** Whether a touch outside the picker closes it. */
    public B setOutSideCancelable(boolean cancelable) {
        options.cancelable = cancelable;
        return (B) this;
    }

    public B isDialog(boolean isDialog) {
        options.isDialog = isDialog;
        return (B) this;
    }
}
