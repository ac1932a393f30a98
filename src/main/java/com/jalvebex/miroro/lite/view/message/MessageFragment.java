/*
 * Shows a pull-to-refresh, load-more list of messages and passes every data request to the
 * attached presenter. Views are found and wired in onCreateView, and a refresh starts on every
 * onResume. The presenter answers through showMessages, showMoreMessages or onRefreshFailed, which
 * edit the messages list behind the adapter and then notify it. The presenter field is used with
 * no null check, so attach must run before the fragment resumes or the user pulls to refresh.
 */
package com.jalvebex.miroro.lite.view.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.CSMessageSingleVo;
import com.jalvebex.miroro.lite.bean.CSMessageVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LmRecyclerView;
import com.jalvebex.miroro.lite.widget.adapterview.loadmore.LoadMoreListener;
import com.jalvebex.miroro.router.Router2;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment<MessageContract.MessagePresenter>
        implements View.OnClickListener, MessageContract.MessageView
{

    private RelativeLayout titleBar;
    private ImageView backButton;
    private SwipeRefreshLayout refreshLayout;
    private LmRecyclerView messageList;
    private TextView emptyView;
    private BaseRecyclerAdapter<CSMessageSingleVo> messageAdapter;
    /**
     * Passed to the adapter and read by position in the click listener. This class only clears and
     * appends to it, then notifies the adapter.
     */
    private List<CSMessageSingleVo> messages = new ArrayList<>();

    public static MessageFragment newInstance()
    {
        return new MessageFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title);
        backButton = (ImageView) view.findViewById(R.id.iv_title_back);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swf_main);
        messageList = (LmRecyclerView) view.findViewById(R.id.rv_main);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // Runs after all views are looked up, since it uses refreshLayout and messageList.
        setupList();
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getActivity is null once the fragment is detached, so the back button does
                // nothing then.
                if(getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    public void setupList()
    {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe gesture already shows the spinner, so only the request is made here.
                presenter.refresh();
            }
        });

        messageAdapter = new BaseRecyclerAdapter<CSMessageSingleVo>(messages, R.layout.message_main_list_item,
                                                                    new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // The position indexes messages directly, so it must match the adapter's
                        // order. Only clicks on tv_url lead anywhere: they open the item's URL,
                        // titled with its title, when the URL is not blank.
                        int vId = view.getId();
                        CSMessageSingleVo messageItem = messages.get(position);
                        if(messageItem == null)
                        {
                            AppLogger.debugLog("message   item数据为空");
                        }
                        else
                        {
                            if(vId == R.id.tv_url)
                            {
                                AppLogger.debugLog("message   更多点击了" + messageItem.getUrl());
                                // 更多
                                if(!AppUtils.isBlank(messageItem.getUrl()))
                                {
                                    Router2.openWeb(getContext(), messageItem.getUrl(), messageItem.getTitle());
                                }
                            }
                        }
                    }
                }) {
            @Override
            public void convert(CommonViewHolder holder, CSMessageSingleVo messageItem)
            {
                // tv_title shows how long ago the message was created, not its title.
                holder.setText2(R.id.tv_title, AppUtils.formatTimeAgo(messageItem.getCreatedTime()));
                holder.setText2(R.id.tv_content, messageItem.getContent());
                boolean showUrl = !AppUtils.isBlank(messageItem.getUrl());
                holder.setVisible(showUrl, R.id.tv_url);
                // tv_url is the only id handed over, matching the only id the click listener acts
                // on.
                holder.setOnClickListeners(new int[]{R.id.tv_url});
            }
        };

        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setupLoadMore();
        // Sets the first load-more state before any data arrives, with the same arguments
        // onRefreshFailed uses.
        messageList.loadMoreFinish(false, true);
        messageList.setLmAdapter(messageAdapter);
        messageList.setLoadMoreHandler(new LoadMoreListener()
        {
            @Override
            public void onLoadMore(LmRecyclerView l)
            {
                presenter.loadMore();
            }
        });

    }

    @Override
    public boolean isAttached()
    {
        // The presenter checks this before touching the view, so responses that arrive after the
        // fragment is removed are dropped.
        return isAdded();
    }

    @Override
    public void attach(MessageContract.MessagePresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshing here reloads the first page on every return to the screen, for example after
        // closing a web page opened from a message.
        refreshMessages();
    }

    private void refreshMessages()
    {
        // setRefreshing does not call the OnRefreshListener, so the spinner is shown and the
        // presenter is called separately.
        refreshLayout.setRefreshing(true);
        presenter.refresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }


    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void showMessages(CSMessageVo messageData)
    {
        // A refresh replaces the whole list, so old items are cleared before the new page is
        // copied in. The adapter is notified even when the page is empty, so stale rows disappear.
        messages.clear();
        refreshLayout.setRefreshing(false);
        if(!AppUtils.isEmpty(messageData.getItems()))
        {
            messageList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            messages.addAll(messageData.getItems());
        }
        else
        {
            messageList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.message_main_empty_notice);
        }
        messageAdapter.notifyDataSetChanged();
        // The second argument is true while fewer items are held than getCount reports: 20 of 45
        // gives true, and 45 of 45 gives false.
        messageList.loadMoreFinish(false, messages.size() < messageData.getCount());
    }

    @Override
    public void onRefreshFailed()
    {
        AppLogger.debugLog("message   刷新失败");
        // Used for load-more failures as well; it stops the refresh indicator and finishes load-more.
        refreshLayout.setRefreshing(false);
        messageList.loadMoreFinish(false, true);
    }

    @Override
    public void showMoreMessages(CSMessageVo messageData)
    {
        if(!AppUtils.isEmpty(messageData.getItems()))
        {
            // curCount is read before addAll so the insert range starts at the old end. With 20
            // held and 10 new, positions 20 to 29 are notified.
            int curCount = messages.size();
            int moreCount = messageData.getItems().size();
            messages.addAll(messageData.getItems());
            messageAdapter.notifyItemRangeInserted(curCount, moreCount);
            messageList.loadMoreFinish(false, messages.size() < messageData.getCount());
        }
        else
        {
            // An empty further page ends load-more with (true, false), unlike the (false, ...)
            // used in the branch above.
            messageList.loadMoreFinish(true, false);
        }
    }
}
