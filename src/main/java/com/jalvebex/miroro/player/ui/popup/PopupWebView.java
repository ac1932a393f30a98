/*
 * Hosts a full-width, 80 dp tall, transparent web view that loads the item's URL as soon as it is
 * built but stays hidden until show runs. Three flags decide visibility: shown follows show and
 * hide, while pageLoaded and loadFailed follow the web client, so a page that finishes after show
 * appears and a failed load hides the view. show and hide play animations and post ButtonEvents
 * carrying the show message on the EventBus. hide either animates out and keeps the web view, or
 * hides and destroys it at once, depending on the item's pack style.
 */
package com.jalvebex.miroro.player.ui.popup;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalvebex.miroro.constants.JSInterface;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.player.ui.button.ButtonEvent;
import com.jalvebex.miroro.widget.MyWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebView;
import com.jalvebex.miroro.widget.cswebview.CSWebViewClient;
import com.jalvebex.miroro.widget.cswebview.WebViewCallback;
import com.jalvebex.miroro.widget.cswebview.WebViewClientBuilder;

import tv.miroro.zues.event.EventBus;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.toolkit.listener.SimpleAnimationListener;

public class PopupWebView extends RelativeLayout
{
	private Context					context;
	private ListItem				item;
	private WebViewCallback			listener;

    private boolean                  shown = false;
    private boolean                  pageLoaded = false;
    private boolean                  loadFailed = false;
	private String					message = "";
	/**
	 * Out-animation resource remembered by show for the animated branch of hide.
	 */
	private int						animOutId;

    private MyWebView                    webView;

	public PopupWebView(Context context, ListItem item, WebViewCallback listener)
	{
		super(context);
		init(context, item, listener);
	}

	private void init(Context context, ListItem item, WebViewCallback listener)
	{
		this.context = context;
		this.item = item;
		this.listener = listener;

		inflate(getContext(), R.layout.popupwebview, this);
		Point size = DisplayUtils.getScreenSize(this.context);
		this.setLayoutParams(new RelativeLayout.LayoutParams(size.x, DisplayUtils.dp2px(this.context, 80F)));
		webView = (MyWebView) this.findViewById(R.id.wv);
		// Color 0 is fully transparent, so whatever lies behind the popup shows through.
		webView.setBackgroundColor(0);
		WebViewClientBuilder builder = new WebViewClientBuilder();
		builder.setJsInterface(new JSInterface(this.context));
		if(listener != null)
		{
			builder.setCallback(listener);
		}
		builder.setView(this);

		CSWebViewClient client = new CSWebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
                // If show has already run, the finished page is revealed now; otherwise the flag
                // is simply recorded.
                pageLoaded = true;
                if(shown)
                {
                    PopupWebView v = PopupWebView.this;
                    if(v != null)
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                }
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
                // On error the popup hides whether or not it was shown, and loadFailed keeps the
                // end of the in-animation from revealing it again.
                pageLoaded = false;
                loadFailed = true;
				PopupWebView v = PopupWebView.this;
				if(v != null)
				{
					v.setVisibility(View.GONE);
				}
			}
		};

		CSWebView.setup(webView, this.context, client, builder);
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not only
        // this one.
        webView.onResume();
        webView.resumeTimers();

        pageLoaded = false;
		webView.loadUrl(this.item.mUrl);
		// Starts hidden; the page loads in the background until show is called.
		this.setVisibility(View.GONE);
	}

    /**
     * Returns the flag set by show and cleared by hide instead of View's own on-screen check.
     */
    @Override
    public boolean isShown()
    {
        return shown;
    }

	/**
	 * Remembers the message and out-animation for hide, makes the view visible at once, and posts
	 * ButtonEvent(3, 0) with the message when the in-animation starts.
	 */
	public void show(int animInId, int animOutId, String message)
	{
		this.message = message;
		this.animOutId = animOutId;

		shown = true;
		setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, animInId);
		anim.setAnimationListener(new SimpleAnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				super.onAnimationStart(animation);
				ButtonEvent event = new ButtonEvent(3, 0);
				event.setData(message);
				EventBus.post(event);
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
                // Visibility is applied again at the end of the in-animation only while the page
                // has not loaded yet and has not failed to load.
                if(!pageLoaded && !loadFailed)
                {
                    PopupWebView v = PopupWebView.this;
                    if(v != null)
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                }
			}
		});
		this.startAnimation(anim);
	}

    /**
     * @return true 不用动画，直接隐藏
     */
	public boolean hide()
	{
		// Cleared first, so a page finishing later does not reveal the view, and the end of the
		// out-animation can detect a show that happens in the meantime.
		shown = false;
		// Pack style 1 animates out and keeps the web view, returning false; any other style hides
		// at once, destroys the web view and returns true.
		if(item.mPackStyle == 1)
		{
			Animation anim = AnimationUtils.loadAnimation(context, animOutId);
			anim.setAnimationListener(new SimpleAnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					super.onAnimationStart(animation);
					ButtonEvent event = new ButtonEvent(3, 8);
					event.setData(message);
					EventBus.post(event);
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					super.onAnimationEnd(animation);
                    // A show during the out-animation sets shown again, so the view is then left
                    // visible.
                    if(!shown)
                    {
                        setVisibility(View.GONE);
                    }
				}
			});
			startAnimation(anim);
            return false;
		}
		else
		{
			setVisibility(View.GONE);
			// Afterwards both webView and context are null, and show and the animated hide load
			// their animations through context.
			destroyWebView();

			ButtonEvent event = new ButtonEvent(3, 8);
			event.setData(message);
			EventBus.post(event);
            return true;
		}
	}

	public void destroyWebView()
	{
		context = null;
		if(webView != null)
		{
			// Loading an empty URL clears the displayed page before destroy; the field is then
			// nulled because a destroyed WebView must not be used.
			webView.loadUrl("");
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	// 按下时禁止父控件拦截触摸事件，抬起时恢复
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Children still receive every event first, but returning true in all cases claims the
		// whole gesture for this view.
		super.dispatchTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return true;

	}
}
