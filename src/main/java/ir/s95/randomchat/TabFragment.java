package ir.s95.randomchat;

import androidx.fragment.app.Fragment;

/**
 * A page of the finder's tabs. FinderFragment hands the first tab the permission results it gets.
 */
public class TabFragment extends Fragment {
}
