// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.api.TransformType): what the stand-in needs.
package dev.kosmx.playerAnim.api;

public enum TransformType { POSITION, ROTATION, BEND, SCALE }
