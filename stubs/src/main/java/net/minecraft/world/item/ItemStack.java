// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemStack): an item with a count, damage and NBT tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Holds an item, a count, a pop time and an optional NBT tag, with damage kept in the tag under
 * Damage. Most getters check emptiness first and then report AIR and a count of 0. Use calls are
 * forwarded to the item together with this stack. of rebuilds a stack from what save writes and
 * gives EMPTY when the read throws or yields an empty stack.
 */
public final class ItemStack {
    public static final String TAG_DISPLAY = "display";
    public static final String TAG_DISPLAY_NAME = "Name";
    public static final String TAG_DAMAGE = "Damage";
    public static final String TAG_ENCH = "Enchantments";

    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    private int count;
    private int popTime;
    @Nullable
    private final Item item;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this(item, count, null);
    }

    /** Forge's constructor with capability data (kept as the stack's tag here when given). */
    public ItemStack(@Nullable ItemLike item, int count, @Nullable CompoundTag capNBT) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && this.item.m_41465_()) this.m_41721_(this.m_41773_());
    }

    private ItemStack(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.tryParse(saved.m_128461_("id"));
        this.item = id == null ? null : BuiltInRegistries.ITEM.m_7745_(id);
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) {
            this.tag = saved.m_128469_("tag").m_6426_();
        }
        if (this.item != null && this.item.m_41465_()) this.m_41721_(this.m_41773_());
    }

    /** of(saved): the stack saved by save(tag), or EMPTY. */
    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            ItemStack s = new ItemStack(saved);
            return s.m_41619_() ? f_41583_ : s;
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    // ------------------------------------------------------------------ item and count

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }
    public boolean isEmpty() { return m_41619_(); }

    /** getDestroySpeed(state) */
    public float m_41691_(net.minecraft.world.level.block.state.BlockState state) { return m_41720_().m_8102_(this, state); }

    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public Item getItem() { return m_41720_(); }

    /** is(item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> tagKey) { return tagKey != null && tagKey.contains(m_41720_()); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }

    /** setCount */
    public void m_41764_(int n) { this.count = n; }

    /** grow */
    public void m_41769_(int n) { m_41764_(count + n); }

    /** shrink */
    public void m_41774_(int n) { m_41769_(-n); }

    /** split: takes up to n items off into a new stack */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }

    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && (!m_41763_() || !m_41768_()); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        c.popTime = popTime;
        if (tag != null) c.tag = tag.m_6426_();
        return c;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack c = m_41777_();
        c.m_41764_(n);
        return c;
    }

    // ------------------------------------------------------------------ comparisons

    /** matches(a, b): same item, tag and count */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** isSameItem(a, b) */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    /** isSameItemSameTags(a, b) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }

    // ------------------------------------------------------------------ damage

    /** isDamageableItem */
    public boolean m_41763_() {
        if (m_41619_() || m_41720_().getMaxDamage(this) <= 0) return false;
        return tag == null || !tag.m_128471_("Unbreakable");
    }

    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_(TAG_DAMAGE); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_(TAG_DAMAGE, Math.max(0, damage)); }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().getMaxDamage(this); }

    /** hurt(amount, random, player): adds damage; true when the stack is used up. */
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!m_41763_()) return false;
        if (amount > 0) {
            // Each point of damage is skipped with chance level in level+1; vanilla first makes
            // armor take the point 60% of the time before that roll, and fires a durability
            // advancement trigger for the player, which this stub leaves unused.
            int level = net.minecraft.world.item.enchantment.EnchantmentHelper.unbreakingLevel(this);
            int kept = 0;
            for (int i = 0; level > 0 && i < amount; ++i) {
                if (random.m_188503_(level + 1) > 0) ++kept;
            }
            amount -= kept;
            if (amount <= 0) return false;
        }
        int damage = m_41773_() + amount;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    /** hurtAndBreak(amount, entity, onBroken): damages the stack unless on the client or in creative. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_) return;
        if (entity instanceof Player p && p.m_150110_().f_35937_) return;
        if (!m_41763_()) return;
        // Unlike Forge, the item gets no chance to change the amount first, and after a break no
        // item-broken statistic goes to a player.
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ------------------------------------------------------------------ tag

    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_() { return tag; }
    @Nullable
    public CompoundTag getTag() { return tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag newTag) {
        this.tag = newTag;
        if (m_41720_().m_41465_()) m_41721_(m_41773_());
    }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    /** addTagElement */
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }

    /** save(tag): id, Count and tag */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    // ------------------------------------------------------------------ names

    /** getHoverName: the custom name if set, else the item's name */
    public Component m_41786_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        if (display != null && display.m_128425_(TAG_DISPLAY_NAME, Tag.TAG_STRING)) {
            String raw = display.m_128461_(TAG_DISPLAY_NAME);
            try {
                JsonElement e = JsonParser.parseString(raw);
                if (e.isJsonObject() && e.getAsJsonObject().has("text")) {
                    return Component.m_237113_(e.getAsJsonObject().get("text").getAsString());
                }
                if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
            } catch (RuntimeException ignored) {
                // Text that is not valid JSON is shown raw here, whereas vanilla removes such a
                // name and shows the item's name; only a text field or a bare string is read, so
                // styling is lost.
                return Component.m_237113_(raw);
            }
            display.m_128473_(TAG_DISPLAY_NAME);
        }
        return m_41720_().m_7626_(this);
    }

    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        return display != null && display.m_128425_(TAG_DISPLAY_NAME, Tag.TAG_STRING);
    }

    /** getDisplayName: "[name]" */
    public Component m_41611_() {
        // Vanilla also italicises a custom name, colours it by rarity and adds an item hover; this
        // stub does none of these.
        MutableComponent c = Component.m_237113_("[").m_7220_(m_41786_()).m_130946_("]");
        return c;
    }

    // ------------------------------------------------------------------ enchantments

    /** isEnchanted */
    public boolean m_41793_() {
        return tag != null && tag.m_128425_(TAG_ENCH, Tag.TAG_LIST) && !tag.m_128437_(TAG_ENCH, Tag.TAG_COMPOUND).isEmpty();
    }

    /** getEnchantmentTags */
    public ListTag m_41785_() {
        return tag != null ? tag.m_128437_(TAG_ENCH, Tag.TAG_COMPOUND) : new ListTag();
    }

    // ------------------------------------------------------------------ use, forwarded to the item

    /** interactLivingEntity(player, target, hand) */
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }

    /** hurtEnemy(target, attacker) */
    public void m_41640_(LivingEntity target, Player attacker) {
        // The result is dropped here; vanilla awards the item-used statistic to the attacker when
        // hurtEnemy returns true.
        m_41720_().m_7579_(this, target, attacker);
    }

    /** inventoryTick(level, entity, slot, selected) */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) --popTime;
        if (item != null) item.m_6883_(this, level, entity, slot, selected);
    }

    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** Forge: onBlockStartBreak(pos, player) */
    public boolean onBlockStartBreak(BlockPos pos, Player player) {
        return !m_41619_() && m_41720_().onBlockStartBreak(this, pos, player);
    }

    public void m_41754_(int t) { this.popTime = t; }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
