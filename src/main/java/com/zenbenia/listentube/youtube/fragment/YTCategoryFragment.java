/*
 * Shows the list of YouTube video categories and posts a tapped category on the default EventBus
 * for any subscriber to handle. Categories come from YTCategoriesViewModel, which is scoped to the
 * activity, so other fragments in the same activity share it. It is observed with the view
 * lifecycle owner, so updates stop once this fragment's view is destroyed.
 */
package com.zenbenia.listentube.youtube.fragment;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbenia.listentube.R;
import com.zenbenia.listentube.base.BaseFragment;
import com.zenbenia.listentube.youtube.YTCategoriesAdapter;
import com.zenbenia.listentube.youtube.viewmodel.YTCategoriesViewModel;

import org.greenrobot.eventbus.EventBus;

public class YTCategoryFragment extends BaseFragment {
    private RecyclerView mRvCategories;
    private YTCategoriesAdapter mAdapter;
    private YTCategoriesViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list, container, false);
        mAdapter = new YTCategoriesAdapter();
        mAdapter.setItemClickListener((data, position) -> {
            // Only non-null categories are posted.
            if (data != null) {
                EventBus.getDefault().post(data);
            }
        });

        mRvCategories = root.findViewById(R.id.files_list);
        mRvCategories.setLayoutManager(new LinearLayoutManager(root.getContext(), LinearLayoutManager.VERTICAL, false));
        mRvCategories.setAdapter(mAdapter);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to getActivity() keeps the loaded categories across re-creation of this
        // fragment.
        mViewModel = ViewModelProviders.of(getActivity()).get(YTCategoriesViewModel.class);
        mViewModel.getCategories().observe(getViewLifecycleOwner(), videoCategories -> {
            // A null emission is skipped, so the list keeps its previous content.
            if (videoCategories != null) {
                mAdapter.updateContent(videoCategories);
            }
        });
    }
}
