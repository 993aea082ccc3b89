package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/** Stand-in for the Bmob SDK (not served): called on the main thread; e is null on success. */
public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
