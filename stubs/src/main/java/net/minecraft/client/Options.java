// Stand-in for Minecraft 1.20.1 (net.minecraft.client.Options): only what the mod uses (vanilla key mappings, camera, hideGui).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    /** keyUp */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    /** keyLeft */
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    /** keyDown */
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    /** keyRight */
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    /** keyJump */
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    /** keyDrop */
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", 81, "key.categories.inventory");
    /** keyUse */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    /** keyAttack */
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");

    /** hideGui */
    public boolean f_92062_;

    /**
     * The camera type never changes from first person here, since this stub has no setter;
     * Minecraft's Options.setCameraType changes it, as pressing F5 does.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
}
