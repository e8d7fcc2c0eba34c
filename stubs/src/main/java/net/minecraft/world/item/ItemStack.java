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

public final class ItemStack {
    public static final String TAG_DISPLAY = "display";
    public static final String TAG_DISPLAY_NAME = "Name";
    public static final String TAG_LORE = "Lore";
    public static final String TAG_DAMAGE = "Damage";
    public static final String TAG_ENCH = "Enchantments";

    public static final ItemStack f_41583_ = new ItemStack((Item) null);
    public static final ItemStack EMPTY = f_41583_;

    private int count;
    private int popTime;
    @Nullable
    private final Item item;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private Entity entityRepresentation;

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
    public static ItemStack of(CompoundTag saved) { return m_41712_(saved); }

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
    public boolean is(Item other) { return m_150930_(other); }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> tagKey) { return tagKey != null && tagKey.contains(m_41720_()); }
    public boolean is(TagKey<Item> tagKey) { return m_204117_(tagKey); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }

    /** setCount */
    public void m_41764_(int n) { this.count = n; }
    public void setCount(int n) { m_41764_(n); }

    /** grow */
    public void m_41769_(int n) { m_41764_(count + n); }
    public void grow(int n) { m_41769_(n); }

    /** shrink */
    public void m_41774_(int n) { m_41769_(-n); }
    public void shrink(int n) { m_41774_(n); }

    /** split: takes up to n items off into a new stack */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }
    public ItemStack split(int n) { return m_41620_(n); }

    /** copyAndClear */
    public ItemStack m_278832_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = m_41777_();
        m_41764_(0);
        return c;
    }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().getMaxStackSize(this); }
    public int getMaxStackSize() { return m_41741_(); }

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
    public ItemStack copy() { return m_41777_(); }

    /** copyWithCount */
    public ItemStack m_255036_(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack c = m_41777_();
        c.m_41764_(n);
        return c;
    }
    public ItemStack copyWithCount(int n) { return m_255036_(n); }

    // ------------------------------------------------------------------ comparisons

    /** matches(a, b): same item, tag and count */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** isSameItem(a, b) */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return m_41656_(a, b); }

    /** isSameItemSameTags(a, b) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        return Objects.equals(a.tag, b.tag);
    }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) { return m_150942_(a, b); }

    // ------------------------------------------------------------------ damage

    /** isDamageableItem */
    public boolean m_41763_() {
        if (m_41619_() || m_41720_().getMaxDamage(this) <= 0) return false;
        return tag == null || !tag.m_128471_("Unbreakable");
    }
    public boolean isDamageableItem() { return m_41763_(); }

    /** isDamaged */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_(TAG_DAMAGE); }
    public int getDamageValue() { return m_41773_(); }

    /** setDamageValue */
    public void m_41721_(int damage) { m_41784_().m_128405_(TAG_DAMAGE, Math.max(0, damage)); }
    public void setDamageValue(int damage) { m_41721_(damage); }

    /** getMaxDamage */
    public int m_41776_() { return m_41720_().getMaxDamage(this); }
    public int getMaxDamage() { return m_41776_(); }

    /** hurt(amount, random, player): adds damage; true when the stack is used up. */
    public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!m_41763_()) return false;
        if (amount > 0) {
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
        if (m_220157_(amount, entity.m_217043_(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }
    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) { m_41622_(amount, entity, onBroken); }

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
    public CompoundTag getOrCreateTag() { return m_41784_(); }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag newTag) {
        this.tag = newTag;
        if (m_41720_().m_41465_()) m_41721_(m_41773_());
    }
    public void setTag(@Nullable CompoundTag newTag) { m_41751_(newTag); }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        if (tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND)) return tag.m_128469_(key);
        CompoundTag c = new CompoundTag();
        m_41700_(key, c);
        return c;
    }
    public CompoundTag getOrCreateTagElement(String key) { return m_41698_(key); }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, Tag.TAG_COMPOUND) ? tag.m_128469_(key) : null;
    }

    /** removeTagKey */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128441_(key)) {
            tag.m_128473_(key);
            if (tag.m_128456_()) tag = null;
        }
    }
    public void removeTagKey(String key) { m_41749_(key); }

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
    public CompoundTag save(CompoundTag out) { return m_41739_(out); }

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
                return Component.m_237113_(raw);
            }
            display.m_128473_(TAG_DISPLAY_NAME);
        }
        return m_41720_().m_7626_(this);
    }
    public Component getHoverName() { return m_41786_(); }

    /** setHoverName: kept as {"text": ...} JSON under display.Name */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = m_41698_(TAG_DISPLAY);
        if (name != null) {
            JsonObject o = new JsonObject();
            o.addProperty("text", name.getString());
            display.m_128359_(TAG_DISPLAY_NAME, o.toString());
        } else {
            display.m_128473_(TAG_DISPLAY_NAME);
        }
        return this;
    }
    public ItemStack setHoverName(@Nullable Component name) { return m_41714_(name); }

    /** resetHoverName */
    public void m_41787_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        if (display != null) {
            display.m_128473_(TAG_DISPLAY_NAME);
            if (display.m_128456_()) m_41749_(TAG_DISPLAY);
        }
        if (tag != null && tag.m_128456_()) tag = null;
    }

    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_(TAG_DISPLAY);
        return display != null && display.m_128425_(TAG_DISPLAY_NAME, Tag.TAG_STRING);
    }
    public boolean hasCustomHoverName() { return m_41788_(); }

    /** getDisplayName: "[name]" */
    public Component m_41611_() {
        MutableComponent c = Component.m_237113_("[").m_7220_(m_41786_()).m_130946_("]");
        return c;
    }
    public Component getDisplayName() { return m_41611_(); }

    /** getDescriptionId */
    public String m_41778_() { return m_41720_().m_5671_(this); }

    /** getTooltipLines(player, flag): the name, then what the item adds */
    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        if (m_41763_() && m_41768_() && flag.m_7050_()) {
            lines.add(Component.m_237110_("item.durability", m_41776_() - m_41773_(), m_41776_()));
        }
        return lines;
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

    /** hasFoil */
    public boolean m_41790_() { return m_41720_().m_5812_(this); }

    // ------------------------------------------------------------------ use, forwarded to the item

    /** useOn(context) */
    public InteractionResult m_41661_(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    /** use(level, player, hand) */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /** finishUsingItem(level, entity) */
    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** releaseUsing(level, entity, timeLeft) */
    public void m_41674_(Level level, LivingEntity entity, int timeLeft) {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    /** onUseTick(level, entity, remaining) */
    public void m_41731_(Level level, LivingEntity entity, int remaining) {
        m_41720_().m_5929_(level, entity, this, remaining);
    }

    /** interactLivingEntity(player, target, hand) */
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }

    /** hurtEnemy(target, attacker) */
    public void m_41640_(LivingEntity target, Player attacker) {
        m_41720_().m_7579_(this, target, attacker);
    }

    /** inventoryTick(level, entity, slot, selected) */
    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (popTime > 0) --popTime;
        if (item != null) item.m_6883_(this, level, entity, slot, selected);
    }

    /** getUseDuration */
    public int m_41779_() { return m_41720_().m_8105_(this); }

    /** getUseAnimation */
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }

    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** Forge: getAttributeModifiers(slot) */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        return m_41720_().m_7167_(slot);
    }

    /** Forge: onBlockStartBreak(pos, player) */
    public boolean onBlockStartBreak(BlockPos pos, Player player) {
        return !m_41619_() && m_41720_().onBlockStartBreak(this, pos, player);
    }

    /** getPopTime / setPopTime */
    public int m_41612_() { return popTime; }
    public void m_41754_(int t) { this.popTime = t; }

    /** setEntityRepresentation / getEntityRepresentation */
    public void m_41636_(@Nullable Entity e) { this.entityRepresentation = e; }
    @Nullable
    public Entity m_41795_() { return m_41619_() ? null : entityRepresentation; }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
