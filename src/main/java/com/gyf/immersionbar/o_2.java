/*
 * Finds or adds one hidden tagged fragment per activity instance and returns the ImmersionBar it
 * provides, using the support fragment manager for FragmentActivity and the platform one
 * otherwise. Each new fragment is also put in a pending map keyed by its fragment manager, so a
 * repeat call before the add transaction commits reuses it instead of adding a duplicate. A
 * message is then queued on a main-looper handler; handleMessage removes the pending entry when it
 * runs, and after that the tag lookup finds the fragment.
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

/**
 * 创建n_2或者SupportRequestBarManagerFragment
 */
public final class o_2 implements Handler.Callback {
    //fragment tag的前缀
    public final String c = ImmersionBar.class.getName() + ".";

    /**
     * Platform FragmentManager to the n_2 just added to it, kept until message 1 removes it.
     */
    public final HashMap e = new HashMap();
    /**
     * Support FragmentManager to the SupportRequestBarManagerFragment just added to it, kept until
     * message 2 removes it.
     */
    public final HashMap f = new HashMap();
    /**
     * g and h take String keys and are emptied only through messages 3 and 4.
     */
    public final HashMap g = new HashMap();
    public final HashMap h = new HashMap();

    public final Handler d;

    public o_2() {
        // Bound to the main looper, so the pending-map removals run on the main thread in queue
        // order.
        d = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public final boolean handleMessage(Message message) {
        int what = message.what;
        Object newDeferredTags;
        HashMap removed;
        // Message codes pick the map: 1 to e, 2 to f, 3 to g, 4 to h; any other code is left
        // unhandled by returning false.
        switch (what) {
            case 1:
                removed = e;
                newDeferredTags = (android.app.FragmentManager) message.obj;
                break;
            case 2:
                removed = f;
                newDeferredTags = (FragmentManager) message.obj;
                break;
            case 3:
                removed = g;
                newDeferredTags = (String) message.obj;
                break;
            case 4:
                removed = h;
                newDeferredTags = (String) message.obj;
                break;
            default:
                return false;
        }
        removed.remove((Object) newDeferredTags);
        return true;
    }

    public static final class a_2 {
        /**
         * Single shared instance, created when a_2 is first loaded.
         */
        public static final o_2 a = new o_2();
    }

    public final ImmersionBar a(Activity activity) {

        if (activity == null)
            throw new NullPointerException("activity is null");

        // The tag is unique per activity instance, for example c + "com.example.MainActivity" +
        // "12345" + ".tag.notOnly." for identity hash 12345.
        String fragmentTag = new StringBuilder()
                .append(c)
                .append(activity.getClass().getName())
                .append(System.identityHashCode(activity))
                .append(".tag.notOnly.").toString();

        ImmersionBar requestManager;

        if (activity instanceof FragmentActivity) {
            //处理activity
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            SupportRequestBarManagerFragment fragmentWrapper = (SupportRequestBarManagerFragment) fragmentManager.findFragmentByTag(fragmentTag);
            if (fragmentWrapper == null) {
                //查找fragment
                fragmentWrapper = (SupportRequestBarManagerFragment) f.get(fragmentManager);
                if (fragmentWrapper == null) {

                    //遍历无效的fragment，并且移除
                    for (Fragment f : fragmentManager.getFragments()) {
                        if (f instanceof SupportRequestBarManagerFragment) {
                            String fragmentTag2 = f.getTag();
                            // The current tag was not found, so a fragment of this type with a
                            // null tag or any marker tag belongs to another instance and is
                            // removed.
                            if (fragmentTag2 == null || fragmentTag2.contains(".tag.notOnly.")) {
                                fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
                            }
                        }
                    }

                    //没找到fragment,创建一个
                    fragmentWrapper = new SupportRequestBarManagerFragment();
                    // Registered as pending before the add so that calls made before the commit
                    // see it.
                    f.put(fragmentManager, fragmentWrapper);
                    fragmentManager.beginTransaction().add(fragmentWrapper, fragmentTag).commitAllowingStateLoss();
                    // Queued after the add is scheduled; when it runs, the entry is dropped from
                    // f.
                    d.obtainMessage(2, fragmentManager).sendToTarget();
                }
            }
            // The result comes from the support fragment's own get for this activity.
            requestManager = fragmentWrapper.get(activity);
            return requestManager;
        } else {
            //activity中查找fragment
            android.app.FragmentManager fragmentManager = activity.getFragmentManager();
            //查找fragment
            n_2 fragmentWrapper = (n_2) fragmentManager.findFragmentByTag(fragmentTag);
            if (fragmentWrapper == null) {
                //查找fragment
                fragmentWrapper = (n_2) e.get(fragmentManager);
                if (fragmentWrapper == null) {

                    //遍历无效的fragment，并且移除
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        for (android.app.Fragment f : fragmentManager.getFragments()) {
                            if (f instanceof n_2) {
                                String fragmentTag2 = f.getTag();
                                if (fragmentTag2 == null || fragmentTag2.contains(".tag.notOnly.")) {
                                    fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
                                }
                            }
                        }
                    }

                    //没找到fragment,创建一个
                    fragmentWrapper = new n_2();
                    e.put(fragmentManager, fragmentWrapper);
                    fragmentManager.beginTransaction().add(fragmentWrapper, fragmentTag).commitAllowingStateLoss();
                    d.obtainMessage(1, fragmentManager).sendToTarget();
                }
            }
            // The delegate is created lazily, and again after onDestroyView has cleared it.
            if (fragmentWrapper.c == null) {
                fragmentWrapper.c = new ImmersionDelegate(activity);
            }
            requestManager = fragmentWrapper.c.get();
            return requestManager;
        }
    }
}
