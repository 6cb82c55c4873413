package com.peldevo.baseapp.view.activity;

/**
 * 网络请求的观察者标记接口
 */
public interface IAsyncTaskListener {
}
