package name.wwd.update;

/**
 * 介绍页的一项（CommonUtil.data）。
 */
public class ImageInfo {
}
