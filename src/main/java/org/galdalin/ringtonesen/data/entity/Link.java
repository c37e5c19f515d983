package org.galdalin.ringtonesen.data.entity;

/**
 * The "link" object of a ringtone. The app reads none of its keys.
 */
public class Link {
}
