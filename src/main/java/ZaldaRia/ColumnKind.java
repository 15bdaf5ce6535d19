package ZaldaRia;

/** What a select-list item is: a column, a function (formula) or a constant. */
public enum ColumnKind
{
  /**
   * Kind of each select-list item; the constants' order fixes their ordinals.
   */
  Column, Formula, Constant
}
