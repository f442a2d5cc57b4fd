/*
 * Observer base whose subscribe and complete callbacks do nothing, leaving onNext and onError to
 * subclasses.
 */
package com.britelin.zhujiang.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class CustomObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
