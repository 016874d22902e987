/*
 * A minimal FragmentActivity that acts as OverlayFragment's host in tests. show() commits a
 * fragment into the content view synchronously. The OverlayHost calls only record or count what
 * was asked, and tests read pickedRequests and overlayBacks afterwards.
 */
package app.tools;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.overlay.editor.OverlayFragment;

/** Hosts a tool fragment in its content view, as the editor does, and records the tool's calls. */
public class ToolHostActivity extends FragmentActivity implements OverlayFragment.OverlayHost {
    public final List<Integer> pickedRequests = new ArrayList<>();
    public int overlayBacks;

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void pickPhoto(int requestCode) {
        pickedRequests.add(requestCode);
    }

    @Override
    public void onOverlayBack() {
        overlayBacks++;
    }
}
