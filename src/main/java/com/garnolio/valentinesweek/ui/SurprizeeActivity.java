package com.garnolio.valentinesweek.ui;

/**
 * Shows the received surprise day by day, read-only: the day setter in surprizee mode.
 */
public class SurprizeeActivity extends DayContentSetterActivity {
}
