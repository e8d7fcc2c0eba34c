// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.decoration.ArmorStand): only what the mod uses.
package net.minecraft.world.entity.decoration;

import java.util.Arrays;

import net.minecraft.core.Rotations;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An armor stand: equipment slots and the six part poses. */
public class ArmorStand extends LivingEntity {
    private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
    private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private Rotations headPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations bodyPose = new Rotations(0.0F, 0.0F, 0.0F);
    private Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F);
    private Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);
    private Rotations leftLegPose = new Rotations(-1.0F, 0.0F, -1.0F);
    private Rotations rightLegPose = new Rotations(1.0F, 0.0F, 1.0F);
    private boolean showArms;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return Arrays.asList(armorItems); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
        else armorItems[slot.m_20749_()] = stack;
    }

    /** setHeadPose, setBodyPose, setLeftArmPose, setRightArmPose, setLeftLegPose, setRightLegPose */
    public void m_31597_(Rotations r) { headPose = r; }
    public void m_31616_(Rotations r) { bodyPose = r; }
    public void m_31623_(Rotations r) { leftArmPose = r; }
    public void m_31628_(Rotations r) { rightArmPose = r; }
    public void m_31639_(Rotations r) { leftLegPose = r; }
    public void m_31651_(Rotations r) { rightLegPose = r; }

    /** getHeadPose, getBodyPose, getLeftArmPose, getRightArmPose, getLeftLegPose, getRightLegPose */
    public Rotations m_31680_() { return headPose; }
    public Rotations m_31685_() { return bodyPose; }
    public Rotations m_31688_() { return leftArmPose; }
    public Rotations m_31689_() { return rightArmPose; }
    public Rotations m_31691_() { return leftLegPose; }
    public Rotations m_31694_() { return rightLegPose; }

    @Override
    public boolean m_6094_() { return false; }

    /**
     * A pose is saved here as x, y and z float entries of a compound, while the library writes
     * each Rotations as a list of three floats.
     */
    private static CompoundTag save(Rotations r) {
        CompoundTag t = new CompoundTag();
        t.m_128350_("x", r.m_123156_());
        t.m_128350_("y", r.m_123157_());
        t.m_128350_("z", r.m_123158_());
        return t;
    }

    private static Rotations load(CompoundTag t) {
        return new Rotations(t.m_128457_("x"), t.m_128457_("y"), t.m_128457_("z"));
    }

    /**
     * Only ShowArms and the pose are written here, while the library also saves the armor and hand
     * items and flags such as Invisible, Small and Marker.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ShowArms", showArms);
        CompoundTag pose = new CompoundTag();
        pose.m_128365_("Head", save(headPose));
        pose.m_128365_("Body", save(bodyPose));
        pose.m_128365_("LeftArm", save(leftArmPose));
        pose.m_128365_("RightArm", save(rightArmPose));
        pose.m_128365_("LeftLeg", save(leftLegPose));
        pose.m_128365_("RightLeg", save(rightLegPose));
        tag.m_128365_("Pose", pose);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        showArms = tag.m_128471_("ShowArms");
        if (tag.m_128441_("Pose")) {
            CompoundTag pose = tag.m_128469_("Pose");
            // A part missing from Pose keeps its current rotation here, while the library resets
            // it to the default pose.
            if (pose.m_128441_("Head")) headPose = load(pose.m_128469_("Head"));
            if (pose.m_128441_("Body")) bodyPose = load(pose.m_128469_("Body"));
            if (pose.m_128441_("LeftArm")) leftArmPose = load(pose.m_128469_("LeftArm"));
            if (pose.m_128441_("RightArm")) rightArmPose = load(pose.m_128469_("RightArm"));
            if (pose.m_128441_("LeftLeg")) leftLegPose = load(pose.m_128469_("LeftLeg"));
            if (pose.m_128441_("RightLeg")) rightLegPose = load(pose.m_128469_("RightLeg"));
        }
    }
}
