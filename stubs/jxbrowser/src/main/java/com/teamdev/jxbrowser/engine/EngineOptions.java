// Stand-in for com.teamdev.jxbrowser.engine.EngineOptions of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * How an engine is set up, with the licence key the engine checks.
 */
public final class EngineOptions {

    private final RenderingMode renderingMode;
    private final Path userDataDir;
    private final Path chromiumDir;
    private final boolean chromiumTrafficDisabled;
    private final Language language;
    private final Set<ProprietaryFeature> proprietaryFeatures;
    private final String licenseKey;
    private final Map<Scheme, InterceptUrlRequestCallback> schemes;

    private EngineOptions(Builder builder) {
        this.renderingMode = builder.renderingMode;
        this.userDataDir = builder.userDataDir;
        this.chromiumDir = builder.chromiumDir;
        this.chromiumTrafficDisabled = builder.chromiumTrafficDisabled;
        this.language = builder.language;
        this.proprietaryFeatures = EnumSet.copyOf(builder.proprietaryFeatures);
        this.licenseKey = builder.licenseKey;
        this.schemes = new HashMap<>(builder.schemes);
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder(renderingMode);
    }

    /**
     * The callback that requests of the scheme are handed to, or null when the scheme has none.
     */
    InterceptUrlRequestCallback interceptCallback(Scheme scheme) {
        return schemes.get(scheme);
    }

    public static final class Builder {
        private final RenderingMode renderingMode;
        private Path userDataDir;
        private Path chromiumDir;
        private boolean chromiumTrafficDisabled;
        private Language language = Language.ENGLISH_US;
        private final Set<ProprietaryFeature> proprietaryFeatures = EnumSet.noneOf(ProprietaryFeature.class);
        private String licenseKey;
        private final Map<Scheme, InterceptUrlRequestCallback> schemes = new HashMap<>();

        private Builder(RenderingMode renderingMode) {
            this.renderingMode = renderingMode;
        }

        public Builder userDataDir(Path userDataDir) {
            this.userDataDir = userDataDir;
            return this;
        }

        public Builder chromiumDir(Path chromiumDir) {
            this.chromiumDir = chromiumDir;
            return this;
        }

        public Builder disableChromiumTraffic() {
            this.chromiumTrafficDisabled = true;
            return this;
        }

        public Builder language(Language language) {
            this.language = language;
            return this;
        }

        public Builder enableProprietaryFeature(ProprietaryFeature feature) {
            proprietaryFeatures.add(feature);
            return this;
        }

        public Builder licenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
            return this;
        }

        /**
         * Hands the requests of the scheme to the callback, in place of one given before.
         */
        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback) {
            schemes.put(scheme, callback);
            return this;
        }

        public EngineOptions build() {
            return new EngineOptions(this);
        }
    }
}
