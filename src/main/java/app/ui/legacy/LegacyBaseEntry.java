package app.ui.legacy;

import a.b.d.a.j;

/**
 * Declares nothing of its own; every member comes from j.
 */
public class LegacyBaseEntry extends j {
}
