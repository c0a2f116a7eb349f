/*
 * Shows the FAQ screen: it builds an expandable list backed by FaqGroupAdapter, requests the FAQ
 * groups from the help API and, on a question tap, opens FaqAndMessagesInfoActivity with that
 * question and its answer. onCreateView must run prepareViews before loadExpandableList, since the
 * API callbacks use the adapter, the list and the empty view that prepareViews sets up. The
 * progress indicator shown during setup is hidden by both the success and the failure callback.
 */
package brivirel.ru.brivirel_2_android.Activity.Main.Fragment.Faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;

import brivirel.ru.brivirel_2_android.Activity.BaseFragment.BaseFragment;
import brivirel.ru.brivirel_2_android.Activity.FaqAndMessageInfo.FaqAndMessagesInfoActivity;
import brivirel.ru.brivirel_2_android.Model.Api.ApiListener.HelpApiListener;
import brivirel.ru.brivirel_2_android.Model.App.App;
import brivirel.ru.brivirel_2_android.Model.Faq.FaqGroup;
import brivirel.ru.brivirel_2_android.Model.Faq.FaqQuestion;
import brivirel.ru.brivirel_2_android.R;

public class FaqGroupListFragment extends BaseFragment {

    private Context context;
    private View view;
    private ExpandableListView expandableListView;
    private FaqGroupAdapter adapter;
    private FrameLayout emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_faq_group, container, false);
        getActivity().setTitle(getResources().getString(R.string.navigation_question_text));
        context = getActivity();
        // Creates the adapter and finds the views; the load below relies on them being non-null
        // when its callback fires.
        prepareViews();
        loadExpandableList();
        return view;
    }

    private void loadExpandableList(){
        App.getInstance().api.getHelpApi().getFaqList(new HelpApiListener(){
            @Override
            public void onFaqGroupLoaded(ArrayList<FaqGroup> faqGroups) {
                super.onFaqGroupLoaded(faqGroups);
                adapter.setFaqGroupsList(faqGroups);
                expandableListView.setVisibility(View.VISIBLE);
                // Success reveals the list and hides the empty placeholder. On failure these stay
                // as the layout declares them.
                emptyView.setVisibility(View.GONE);
                hideProgressBar();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                // The error message from the API callback is shown directly in a short Snackbar
                // anchored to the fragment's root view.
                Snackbar.make(view, errorMessage, Snackbar.LENGTH_SHORT ).show();
                hideProgressBar();
            }
        });
    }

    private void prepareViews(){
        expandableListView = view.findViewById(R.id.faq_group_fragment);
        setupExpandableListView(expandableListView);
        emptyView = view.findViewById(R.id.empty_view_faq);
        showProgressBar();
    }

    private void setupExpandableListView(ExpandableListView listView) {
        listView.setOnChildClickListener(onChildClickListener);
        // The default group indicator is removed because each group row draws its own arrow in
        // FaqGroupAdapter.getGroupView.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setChildDivider(null);
        adapter = new FaqGroupAdapter(context);
        listView.setAdapter(adapter);
    }

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The cast holds because getChild returns an element of a group's questions list.
            FaqQuestion faqQuestion = (FaqQuestion) adapter.getChild(groupPosition, childPosition);
            Intent intent = new Intent(context, FaqAndMessagesInfoActivity.class);
            intent.putExtra("question", faqQuestion.getQuestion());
            intent.putExtra("answer", faqQuestion.getAnswer());
            context.startActivity(intent);
            // Returning false reports the click as not handled, which leaves the list's default
            // click handling in place.
            return false;
        }
    };
}
