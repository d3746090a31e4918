// Stand-in for RxPermissions (not served): asks the activity for runtime permissions and emits the
// answers. Permissions already granted are answered at once; the others are asked through a
// headless fragment, so the system's answer reaches that fragment and not the activity.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /** Emits true only when every one of the permissions is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> unanswered = new ArrayList<>();
            for (String name : permissions) {
                if (mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(name, true, false));
                } else {
                    unanswered.add(name);
                }
            }
            if (unanswered.isEmpty()) {
                emitter.onComplete();
            } else {
                getFragment().request(unanswered.toArray(new String[0]), emitter);
            }
        });
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RxPermissionsFragment extends Fragment {
        private final List<ObservableEmitter<Permission>> mPending = new ArrayList<>();
        private final List<String[]> mAsked = new ArrayList<>();

        void request(String[] permissions, ObservableEmitter<Permission> emitter) {
            mPending.add(emitter);
            mAsked.add(permissions);
            requestPermissions(permissions, mPending.size() - 1);
        }

        /** An interrupted request comes back with no results: every permission asked counts as denied. */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Permission> emitter = mPending.set(requestCode, null);
            String[] asked = mAsked.get(requestCode);
            for (int i = 0; i < asked.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(asked[i], granted, shouldShowRequestPermissionRationale(asked[i])));
            }
            emitter.onComplete();
        }
    }
}
