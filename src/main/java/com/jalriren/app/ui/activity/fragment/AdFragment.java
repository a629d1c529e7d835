/*
 * Shows a loading dialog, waits for the SDK resources if they are not loaded yet, then fetches the
 * channel configuration and fills a tabbed ViewPager with one InfoFragment per channel.
 * loadChannels picks a channel list by category and hands it, with the handler and a
 * DefaultThemeConfig, to MyFragmentStatePagerAdapter. The adapter's getItem builds each page and
 * getPageTitle supplies the tab text. Each InfoFragment creates its own InfoFlowApiImpl in
 * onCreateView and destroys it in onDestroyView. A missing configuration or an empty list shows
 * the llEmpty view instead of the pager.
 */
package com.jalriren.app.ui.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bririra.mob.YLY;
import com.bririra.mob.data.ChannelProviderListener;
import com.bririra.mob.data.INativChannel;
import com.bririra.mob.data.INewsConfig;
import com.bririra.mob.data.api.ChannelProviderWrapper;
import com.bririra.mob.emp.IThemeConfig;
import com.bririra.mob.emp.InfoFlowApi;
import com.bririra.mob.emp.ResLoadListener;
import com.bririra.mob.view.InfoFlowApiImpl;
import com.jalriren.app.R;

import java.util.List;

/**
 * 新闻栏目的缩影
 */
public class AdFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ChannelProviderWrapper channelWrapper;
    /**
     * Set in loadChannels' callback; the adapter keeps this same list reference.
     */
    private List<INativChannel> channels;
    private String channelsHandler;
    /**
     * Selects which channel list loadChannels uses; nothing shown here changes it, so with this
     * default the feeds list is taken.
     */
    private String category = "新闻";
    private ResLoadListener resLoadListener;

    /**
     * All view work happens inside the callback, so this must run after onCreateView has inflated
     * rootView, which initViews guarantees.
     */
    private void loadChannels() {
        channelWrapper = new ChannelProviderWrapper();
        channelWrapper.getAllChannels(new ChannelProviderListener() {
            @Override
            public void onFinish(INewsConfig iNewsConfig) {
                // Closing the dialog first means it is dismissed on the empty path and the filled
                // path alike.
                hideLoading();
                if (iNewsConfig == null) {
                    findView(R.id.llEmpty).setVisibility(View.VISIBLE);
                    return;
                }
                // Video and image categories have their own lists; any other category, or an empty
                // one, falls back to the feeds list.
                if (!TextUtils.isEmpty(category)) {
                    if (category.equals("视频")) {
                        channels = iNewsConfig.getVideosChannelList();
                    } else if (category.equals("图片")) {
                        channels = iNewsConfig.getImageChannelList();
                    } else {
                        channels = iNewsConfig.getFeedsChannelList();
                    }
                } else {
                    channels = iNewsConfig.getFeedsChannelList();
                }
                channelsHandler = iNewsConfig.getChannelsHandler();

                // An empty list shows llEmpty and leaves the pager without an adapter.
                if (channels.isEmpty()) {
                    findView(R.id.llEmpty).setVisibility(View.VISIBLE);
                    return;
                }

                viewPager = (ViewPager) findView(R.id.vpContent);
                tabLayout = (TabLayout) findView(R.id.channelTabTitle);
                // The child fragment manager ties the pages' lifecycle to this fragment rather
                // than to the activity.
                viewPager.setAdapter(new MyFragmentStatePagerAdapter(getChildFragmentManager(), channels, channelsHandler, category, new DefaultThemeConfig(activity)));
                // A single channel needs no tab strip, so it is hidden; with two or more,
                // setupWithViewPager builds one tab per page titled by getPageTitle.
                if (channels.size() == 1) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ad;
    }

    @Override
    protected void initViews() {
        showLoading(getString(R.string.ad_getting_channels));
        // If the SDK resources are not loaded yet, loading waits for onInitSuccess. The listener
        // removes itself (onDestroyView removes it if the view goes first), so channels load once
        // per init. runOnUiThread moves the view work to the main thread whatever thread the
        // callback comes on.
        if (!YLY.isResLoaded(activity)) {
            resLoadListener = new ResLoadListener() {
                @Override
                public void onInitSuccess() {
                    activity.runOnUiThread(() -> loadChannels());
                    YLY.removeResLoadListener(this);
                }
            };
            YLY.addResLoadListener(resLoadListener);
        } else {
            loadChannels();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view gone before the SDK resources load no longer waits for them; a new view
        // registers again in initViews.
        YLY.removeResLoadListener(resLoadListener);
    }

    /**
     * One page showing the info flow of one channel. The four-argument constructor sets its fields
     * and keeps the channel's name, the category and the handler in the arguments too: a page that
     * the fragment manager makes again (rotation, restore) through the empty constructor reads them
     * back in onCreate, with the default theme.
     */
    public static class InfoFragment extends Fragment {
        private String category;
        private String handler;
        private IThemeConfig themeConfig;
        private InfoFlowApi infoFlow;
        private INativChannel channel;

        /**
         * Used by the fragment manager when it recreates the page; onCreate then fills the fields
         * from the arguments.
         */
        public InfoFragment() {
        }

        public InfoFragment(INativChannel channel, String category, String handler, IThemeConfig themeConfig) {
            this.channel = channel;
            this.category = category;
            this.handler = handler;
            this.themeConfig = themeConfig;
            Bundle args = new Bundle();
            // A null channel is stored as an empty name, which onCreateView then passes on to
            // show.
            args.putString("channel", channel != null ? channel.getName() : "");
            args.putString("category", category);
            args.putString("handler", handler);
            setArguments(args);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter always passes a theme, so a null themeConfig here means the page came
            // through the empty constructor and must be rebuilt from its arguments.
            if (themeConfig == null && getArguments() != null) {
                category = getArguments().getString("category");
                handler = getArguments().getString("handler");
                themeConfig = new DefaultThemeConfig(getContext());
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_frame_layout, container, false);

            ViewGroup container1 = view.findViewById(R.id.FrameLayout);
            infoFlow = new InfoFlowApiImpl();
            infoFlow.setThemeConfig(themeConfig);
            // The live channel object wins; after recreation only its name from the arguments is
            // left, and the name stays empty if neither exists.
            String channelName = "";
            if (channel != null) {
                channelName = channel.getName();
            } else if (getArguments() != null) {
                channelName = getArguments().getString("channel", "");
            }
            // Without a handler only the channel name reaches show; with one, the handler and
            // category are passed as well.
            if (TextUtils.isEmpty(handler)) {
                infoFlow.show(container1, channelName);
            } else {
                infoFlow.show(container1, handler, category, channelName);
            }
            // Both buttons act on this page's own infoFlow instance.
            view.findViewById(R.id.ivFlowTop).setOnClickListener(v -> infoFlow.scrollToTop());
            view.findViewById(R.id.ivFlowRefresh).setOnClickListener(v -> infoFlow.executeRefresh());
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (infoFlow != null) {
                // Releases the flow built in onCreateView; a later onCreateView makes a fresh one.
                infoFlow.destory();
            }
        }
    }


    /**
     * A new InfoFragment is built for each page the pager requests; the state-saving base class
     * removes pages far from the current one and calls getItem again when they come back.
     */
    public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private List<INativChannel> channels;
        private String handler;
        private String category;
        private IThemeConfig themeConfig;

        public MyFragmentStatePagerAdapter(FragmentManager fm, List<INativChannel> channels, String handler, String category, IThemeConfig themeConfig) {
            super(fm);
            this.channels = channels;
            this.handler = handler;
            this.category = category;
            this.themeConfig = themeConfig;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return channels == null ? 0 : channels.size();
        }

        @Override
        public Fragment getItem(int position) {

            InfoFragment fragment = new InfoFragment(channels.get(position), category, handler, themeConfig);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (channels == null) {
                return "";
            }
            return channels.get(position).getName();
        }
    }


    /**
     * Returns null for every item color and "1" as the theme mode; the context argument is not
     * kept.
     */
    private static class DefaultThemeConfig implements IThemeConfig {
        public DefaultThemeConfig(Context context) {
        }

        @Override
        public String getItemTitleColor() {
            return null;
        }

        @Override
        public String getItemBackGroundColor() {
            return null;
        }

        @Override
        public String getItemDivideLineColor() {
            return null;
        }

        @Override
        public String getItemDescColor() {
            return null;
        }

        @Override
        public String getThemeMode() {
            return "1";
        }

    }
}
