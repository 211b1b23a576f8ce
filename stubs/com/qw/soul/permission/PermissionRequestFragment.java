// Stand-in for SoulPermission (com.qw.soul.permission), which no registry here serves: runtime permission
// checks and requests over the platform permission API.
package com.qw.soul.permission;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/** A view-less fragment that asks for permissions and hands the answer back. */
public class PermissionRequestFragment extends Fragment {
    static final String TAG = "soul_permission_request";
    private static final int REQUEST_CODE = 0x5011;

    interface Answer {
        void onAnswered();
    }

    private String[] permissions;
    private Answer answer;

    void request(String[] permissions, Answer answer) {
        this.permissions = permissions;
        this.answer = answer;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // recreated by the system without a pending request
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, names, results);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Answer done = answer;
        answer = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (done != null) {
            done.onAnswered();
        }
    }
}
