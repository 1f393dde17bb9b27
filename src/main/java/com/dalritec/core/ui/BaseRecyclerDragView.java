/*
 * Gives a custom view group a main-thread handler, so drag moves, drag ends and refresh ticks
 * posted from any thread run the overridable onDragMove, onDragEnd and onRefreshTick on the main
 * looper. postDragMove, postDragEnd and postRefreshTick send message codes 100, 200 and 300.
 * MainThreadHandler maps these codes back to the matching hooks.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import java.lang.ref.SoftReference;

public abstract class BaseRecyclerDragView extends BaseViewGroup {
    public BaseRecyclerDragView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // onInit runs from the BaseViewGroup constructor, before this class's own field setup.
        // Because handler has no initializer, this assignment survives, and the post methods find
        // it set.
        this.handler = new MainThreadHandler(Looper.getMainLooper(), this);
    }

    public void onDragMove(int fromPosition, int toPosition) {
    }

    public void onDragEnd() {
    }

    public void onRefreshTick() {
    }

    public final void postDragMove(int fromPosition, int toPosition) {
        // The two positions travel in arg1 and arg2 of a pooled message.
        Message msg = handler.obtainMessage(100);
        msg.arg1 = fromPosition;
        msg.arg2 = toPosition;
        handler.sendMessage(msg);
    }

    public final void postDragEnd() {
        handler.sendEmptyMessage(200);
    }

    public final void postRefreshTick() {
        handler.sendEmptyMessage(300);
    }

    public MainThreadHandler handler;

    public BaseRecyclerDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class MainThreadHandler extends Handler {
        /**
         * Soft reference: once the view has been cleared, queued messages are dropped instead of
         * calling it.
         */
        public SoftReference<BaseRecyclerDragView> viewRef;

        public MainThreadHandler(Looper looper, BaseRecyclerDragView view) {
            super(looper);
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100 : {
                    BaseRecyclerDragView view = viewRef.get();
                    if (view != null) {
                        view.onDragMove(msg.arg1, msg.arg2);
                    }
                } break;
                case 200 : {
                    BaseRecyclerDragView view = viewRef.get();
                    if (view != null) {
                        view.onDragEnd();
                    }
                } break;
                case 300 : {
                    BaseRecyclerDragView view = viewRef.get();
                    if (view != null) {
                        view.onRefreshTick();
                    }
                } break;
                // Any code other than 100, 200 or 300 is ignored.
                default : break;
            }
        }
    }
}
