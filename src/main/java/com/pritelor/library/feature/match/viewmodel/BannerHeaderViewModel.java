package com.pritelor.library.feature.match.viewmodel;

/**
 * View model for displaying the banner
 */
public final class BannerHeaderViewModel {
    private final String title;
    private final String imageUrl;
    private final boolean hidden;

    /**
     * Constructs a new banner header view model
     *
     * @param title the title
     * @param imageUrl the image url
     * @param hidden is the banner hidden
     */
    public BannerHeaderViewModel(String title, String imageUrl, boolean hidden) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.hidden = hidden;

    }

    /**
     * Get the title
     *
     * @return title
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * Get the image url
     *
     * @return image url
     */
    public final String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Is the header hidden
     *
     * @return true if the header is hidden
     */
    public final boolean isHidden() {
        return this.hidden;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BannerHeaderViewModel)) return false;

        BannerHeaderViewModel that = (BannerHeaderViewModel) o;

        if (this.title != null ? !this.title.equals(that.title) : that.title != null) return false;
        if (this.imageUrl != null ? !this.imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
        if (this.hidden != that.hidden) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (hidden ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BannerHeaderViewModel(" + "title=" + title + ", imageUrl=" + imageUrl + ", isHidden=" + hidden + ")";
    }
}
