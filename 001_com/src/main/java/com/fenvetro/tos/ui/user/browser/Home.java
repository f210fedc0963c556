/*
 * Supplies a browser panel's home destination either as a plain URL or as JxBrowser load
 * parameters. The value is read from a supplier on every call, so the home can change after
 * construction. The two factory methods choose the subclass. navigate sends the panel there, and
 * getUrl reports the address.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.tos.ui.user.weblinks.UrlNavigator;
import com.teamdev.jxbrowser.navigation.LoadUrlParams;

import java.util.function.Supplier;

abstract class Home implements UrlNavigator {
  static Home fromUrl(Supplier<String> homeUrl) {
    return new UrlHome(homeUrl);
  }

  static Home fromUrlParams(Supplier<LoadUrlParams> homeUrlParams) {
    return new ParamsHome(homeUrlParams);
  }

  abstract String getUrl();

  static class UrlHome extends Home {
    private final Supplier<String> homeUrl;

    public UrlHome(Supplier<String> homeUrl) {
      this.homeUrl = homeUrl;
    }

    @Override
    public void navigate(JXBrowserPanel browser) {
      browser.navigate(homeUrl.get());
    }

    @Override
    public String getUrl() {
      return homeUrl.get();
    }
  }

  static class ParamsHome extends Home {
    private final Supplier<LoadUrlParams> homeUrlParams;

    public ParamsHome(Supplier<LoadUrlParams> homeUrlParams) {
      this.homeUrlParams = homeUrlParams;
    }

    @Override
    public void navigate(JXBrowserPanel browser) {
      browser.navigate(homeUrlParams.get());
    }

    @Override
    public String getUrl() {
      // The supplier may yield null, in which case no URL is reported. Otherwise the URL is taken
      // from the parameters.
      LoadUrlParams params = homeUrlParams.get();
      if (params != null) {
        return params.url();
      }
      return null;
    }
  }
}
