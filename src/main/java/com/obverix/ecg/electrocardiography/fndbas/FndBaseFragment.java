package com.obverix.ecg.electrocardiography.fndbas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.obverix.ecg.electrocardiography.app.database.AppUtilDAO;

/** Base of the app's fragments: the content database, open while attached, and a main-thread handler. */
public class FndBaseFragment extends Fragment {
    protected AppUtilDAO appDAO;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        appDAO = new AppUtilDAO(context);
    }

    @Override
    public void onDetach() {
        appDAO.close();
        super.onDetach();
    }
}
