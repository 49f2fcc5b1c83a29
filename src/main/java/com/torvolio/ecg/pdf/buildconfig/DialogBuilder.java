package com.torvolio.ecg.pdf.buildconfig;

import android.content.DialogInterface;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Builder for a dialog. Every setter, show() and dismiss() return the builder, so calls can be
 * chained. Title, message and button texts each have both a string form and a string-resource-id
 * form. Width and height are in pixels.
 */
public interface DialogBuilder {

    /**
     * 设置图片
     *
     * @param resId 图片
     */
    DialogBuilder setIconRes(@DrawableRes int resId);

    /**
     * 设置标题
     *
     * @param titleId 标题的文字
     */
    DialogBuilder setTitle(@StringRes  int titleId);

    /**
     * 设置标题
     *
     * @param title 标题的文字
     */
    DialogBuilder setTitleText(String title);

    /**
     * 显示的message
     *
     * @param message 显示的内容
     */
    DialogBuilder setMessage(String message);

    /**
     * 显示的message
     * @param message 显示的内容
     */
    DialogBuilder setMessageId(@StringRes int message);

    /**
     * 显示的message字体颜色
     * @param color 显示的内容字体颜色
     */
    DialogBuilder setTextColor(int color);

    /**
     * 设置message字体大小
     *
     * @param textSize 显示内容的字体大小
     */
    DialogBuilder setTextSize(int textSize);

    /**
     * 设置取消按钮的文字
     *
     * @param text 显示的内容
     */
    DialogBuilder setNegativeText(String text);

    /**
     * 设置取消按钮的文字
     * @param textRes 显示的内容
     */
    DialogBuilder setNegativeTextRes(@StringRes int textRes);

    /**
     * 设置取消按钮监听
     *
     * @param listener 按钮回调监听
     */
    DialogBuilder setNegativeListener(ResultListener listener);

    /**
     * dialog消失监听
     */
    DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener);

    /**
     * 设置确定按钮的文字
     *
     * @param text 显示的内容
     */
    DialogBuilder setPositiveText(String text);

    /**
     * 设置确定按钮的文字
     */
    DialogBuilder setPositiveTextRes(@StringRes int textRes);

    /**
     * 设置确定按钮监听
     *
     * @param listener 按钮回调监听
     */
    DialogBuilder setPositiveListener(ResultListener listener);

    /**
     * 设置window动画
     *
     * @param animStyleId 动画
     */
    DialogBuilder setAnimation(int animStyleId);

    /**
     * 设置window背景
     *
     * @param resId 资源id
     */
    DialogBuilder setBackgroundRes(@DrawableRes int resId);

    /**
     * 设置window背景阴影
     *
     * @param elevation 阴影范围
     */
    DialogBuilder setElevation(int elevation);

    /**
     * 设置dialog margin
     *
     * @param margin margin
     */
    DialogBuilder setMargin(int margin);

    /**
     * 设置window宽度
     *
     * @param width 宽  px
     */
    DialogBuilder setWidth(int width);

    /**
     * 设置window高度
     *
     * @param height 高  px
     */
    DialogBuilder setHeight(int height);

    /**
     * 设置 dialog 背景黑色阴影
     *
     * @param dimBehind 背景阴影
     */
    DialogBuilder setDimBehind(boolean dimBehind);

    /**
     * 设置点击是否可关闭dialog
     */
    DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside);

    /**
     * 设置点击back键是否可关闭dialog
     */
    DialogBuilder setCancelable(boolean cancelable);

    /**
     * 设置点击操作后是否关闭dialog
     */
    DialogBuilder setAutoDismiss(boolean autoDismiss);

    /**
     * 全屏显示
     *
     * @param fullScreen 是否全屏显示
     */
    DialogBuilder setFullScreen(boolean fullScreen);

    /**
     * 是否显示  true显示 false隐藏
     */
    boolean isShowing();
    /**
     * 设置gravity
     */
    DialogBuilder setGravity(int gravity);

    /**
     * 展示dialog
     */
    DialogBuilder show();

    /**
     * 关闭 dialog
     */
    DialogBuilder dismiss();
}
