package bravoro.sbrc;

public final class ArcViewAttrs {

  /**
   * The constant below is this attribute's index in the array, and the two must stay in step.
   */
  public static final int[] ArcView = {
      R.attr.bravoro_sbrc_arc_view_side
  };
  public static final int ArcView_bravoro_sbrc_arc_view_side = 0;
}
