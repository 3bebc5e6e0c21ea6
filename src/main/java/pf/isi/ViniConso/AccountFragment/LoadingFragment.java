package pf.isi.ViniConso.AccountFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pf.isi.ViniConso.R;

/**
 * Spinner shown in a Vini Pass tab while its data is being fetched.
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vinipass_loading_layout, container, false);
    }
}
