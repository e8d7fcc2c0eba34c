// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.Level): a sparse block map over a flat ground (stone
// below y 63, grass block at y 63, air from y 64 up), block entities and entities of one dimension, kept in memory.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    /** isClientSide */
    public final boolean f_46443_;
    /** isClientSide (plain name, same value) */
    public final boolean isClientSide;
    /** random */
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** random (plain name, same object) */
    public final RandomSource random = f_46441_;
    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();

    private final ResourceKey<Level> dimension;
    private final GameRules gameRules;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Forge: block entities added since the last tick; their onLoad runs at the start of the next tick. */
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new LinkedHashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new LinkedHashMap<>();
    private int updateDepth;
    private RecipeManager recipeManager;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, GameRules gameRules) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.isClientSide = isClientSide;
        this.gameRules = gameRules != null ? gameRules : new GameRules();
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, null);
    }

    // ------------------------------------------------------------------ basics

    @Override
    public boolean m_5776_() { return f_46443_; }

    public boolean isClientSide() { return f_46443_; }

    /** dimension() */
    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    /** getServer: null on the client. */
    @Override
    @Nullable
    public MinecraftServer m_7654_() { return null; }

    @Nullable
    public MinecraftServer getServer() { return m_7654_(); }

    /** getScoreboard (the server's on a server level) */
    public net.minecraft.world.scores.Scoreboard m_6188_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.m_129896_() : scoreboard;
    }

    /** getGameRules */
    public GameRules m_46469_() { return gameRules; }

    public GameRules getGameRules() { return gameRules; }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public RandomSource getRandom() { return f_46441_; }

    @Override
    public long m_46467_() { return gameTime; }

    public long getGameTime() { return gameTime; }

    /** getDayTime */
    public long m_46468_() { return dayTime; }

    /** Plain: sets the game time (the host's clock). */
    public void setGameTime(long time) { this.gameTime = time; }

    /** Plain: sets the time of day. */
    public void setDayTimeValue(long time) { this.dayTime = time; }

    /** Plain: advances game time and day time by one tick. */
    protected void advanceTime() {
        gameTime++;
        dayTime++;
    }

    /** isDay: the sun is up from tick 0 to 12999 of each day (as the mod's own checks read it). */
    public boolean m_46461_() { return Math.floorMod(dayTime, 24000L) < 13000L; }

    /** isRaining */
    public boolean m_46471_() { return raining; }

    /** isThundering */
    public boolean m_46470_() { return thundering; }

    /** isRainingAt(pos) */
    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty, dayTime, 0L, 0.0F);
    }

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        if (recipeManager == null) recipeManager = new RecipeManager();
        return recipeManager;
    }

    // ------------------------------------------------------------------ blocks

    /** The top of the flat ground: unset positions at this y read as grass block, below it as stone. */
    public static final int GROUND_Y = 63;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos.m_7949_());
        if (s != null) return s;
        int y = pos.m_123342_();
        return y > GROUND_Y ? Blocks.f_50016_.m_49966_() : y == GROUND_Y ? Blocks.f_50440_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }

    /** Plain: every non-air position set in the level with its state (a copy; the flat ground is not listed). */
    public Map<BlockPos, BlockState> getAllBlockStates() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>(blocks);
        out.values().removeIf(BlockState::m_60795_);
        return out;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** setBlock with a recursion budget for the shape updates it causes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.m_7949_();
        if (state == null) state = Blocks.f_50016_.m_49966_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_() && pos.m_123342_() > GROUND_Y) blocks.remove(pos); else blocks.put(pos, state);
        chunkAt(pos);

        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        boolean moved = (flags & 64) != 0;
        if (!f_46443_) {
            if (!old.m_60795_()) oldBlock.m_6810_(old, this, pos, state, moved);
        } else if (oldBlock != newBlock && blockEntities.containsKey(pos)) {
            m_46747_(pos);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && oldBlock != newBlock) {
            // the old block's own removal left it in place: drop it now, as the chunk would
            blockEntities.remove(pos);
            existing.m_7651_();
            existing = null;
        }
        if (!f_46443_ && !state.m_60795_()) {
            newBlock.m_6807_(state, this, pos, old, moved);
        }
        if (newBlock instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = entityBlock.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else {
                be.m_155250_(state);
            }
        }
        if ((flags & 2) != 0) {
            m_7260_(pos, old, state, flags);
        }
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, newBlock);
        }
        if ((flags & 16) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~1, recursionLeft - 1);
        }
        return true;
    }

    /** updateNeighborsAt: each of the six neighbours hears neighborChanged. */
    public void updateNeighborsAt(BlockPos pos, Block changedBlock) {
        if (updateDepth > 64) return;
        updateDepth++;
        try {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.m_121945_(d);
                BlockState ns = m_8055_(n);
                if (!ns.m_60795_()) {
                    ns.m_60734_().m_6861_(ns, this, n, changedBlock, pos, false);
                }
            }
        } finally {
            updateDepth--;
        }
    }

    /** hasNeighborSignal: one of the six neighbours gives redstone power to pos (only direct power in the stand-in). */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockState ns = m_8055_(pos.m_121945_(d));
            if (ns.m_60734_().m_6378_(ns, this, pos.m_121945_(d), d) > 0) return true;
        }
        return false;
    }

    /** updateNeighbourShapes: each neighbour's state is re-derived from its updateShape. */
    protected void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState ns = m_8055_(n);
            if (ns.m_60795_()) continue;
            BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), state, this, n, pos);
            if (updated != ns) {
                if (updated == null || updated.m_60795_()) {
                    m_46961_(n, true);
                } else {
                    setBlock(n, updated, flags & ~32, recursionLeft);
                }
            }
        }
    }

    /** sendBlockUpdated: nothing to send in the stand-in (both sides share the level objects). */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** destroyBlock(pos, drop, breaker) */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (dropBlock && !f_46443_) {
            Block.m_49881_(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        }
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /** Drops a stack as an item entity at the centre of pos (Block.popResource). */
    public void popResource(BlockPos pos, ItemStack stack) {
        if (f_46443_ || stack.m_41619_()) return;
        ItemEntity item = new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        m_7967_(item);
    }

    /** isLoaded(pos): the whole stand-in world is loaded. */
    @Override
    public boolean m_46749_(BlockPos pos) { return true; }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Integer.MIN_VALUE;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() > top && type.matches(e.getValue())) {
                top = p.m_123342_();
            }
        }
        for (int y = GROUND_Y; y > top && y >= m_141937_(); y--) {
            BlockPos p = new BlockPos(x, y, z);
            if (!blocks.containsKey(p) && type.matches(m_8055_(p))) return y + 1;
        }
        return top == Integer.MIN_VALUE ? m_141937_() : top + 1;
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        for (int y = pos.m_123342_() + 1; y <= GROUND_Y; y++) if (!blocks.containsKey(new BlockPos(pos.m_123341_(), y, pos.m_123343_()))) return false;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()
                    && e.getValue().m_60815_()) {
                return false;
            }
        }
        return true;
    }

    /** getBrightness: sky light 15 under open sky; block light falls off one per block from emitting blocks. */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int emit = e.getValue().m_60791_();
            if (emit <= best) continue;
            BlockPos p = e.getKey();
            int dist = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_())
                    + Math.abs(p.m_123343_() - pos.m_123343_());
            best = Math.max(best, emit - dist);
        }
        return Math.max(0, best);
    }

    @Override
    public ChunkAccess m_46865_(BlockPos pos) { return chunkAt(pos); }

    /** getChunk(x, z) */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), c -> new LevelChunk(this, c));
    }

    private LevelChunk chunkAt(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // ------------------------------------------------------------------ block entities

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_7949_()); }

    /** setBlockEntity: the entity joins this level at its own position (Forge's onLoad runs on the next tick). */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_().m_7949_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        freshBlockEntities.add(be);
    }

    /** Forge: runs onLoad of the block entities added since the last tick that are still in the level. */
    protected void loadFreshBlockEntities() {
        List<BlockEntity> fresh = new ArrayList<>(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity be : fresh) if (blockEntities.get(be.m_58899_().m_7949_()) == be) be.onLoad();
    }

    /** Plain (tickBlockEntities): each block entity whose block gives this side a ticker runs it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockPos pos = be.m_58899_();
            if (blockEntities.get(pos) != be || !(m_8055_(pos).m_60734_() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.m_142354_(this, m_8055_(pos), be.m_58903_());
            if (ticker != null) ticker.m_155252_(this, pos, m_8055_(pos), be);
        }
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_7949_());
        if (be != null) {
            be.m_7651_();
        }
    }

    /** Plain: every block entity in a chunk (for LevelChunk.getBlockEntities). */
    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            BlockPos p = e.getKey();
            if ((p.m_123341_() >> 4) == chunk.f_45578_ && (p.m_123343_() >> 4) == chunk.f_45579_) out.put(p, e.getValue());
        }
        return out;
    }

    // ------------------------------------------------------------------ entities

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (entitiesByUuid.containsKey(entity.m_20148_())) return false;
        entitiesById.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    /** Plain: takes an entity out of this level's lists (posts Forge's EntityLeaveLevelEvent). */
    public void removeEntityFromLevel(Entity entity) {
        Entity a = entitiesById.remove(entity.m_19879_());
        Entity b = entitiesByUuid.remove(entity.m_20148_());
        if (a != null || b != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
            entity.onRemovedFromWorld();
        }
    }

    /** Plain: drops every entity that reports itself removed. */
    protected void purgeRemovedEntities() {
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.m_213877_()) removeEntityFromLevel(e);
        }
    }

    /** Plain: every entity of the level, in the order they joined (a copy). */
    public List<Entity> allEntities() { return new ArrayList<>(entitiesById.values()); }

    /** getEntity(id) */
    @Nullable
    public Entity m_6815_(int id) { return entitiesById.get(id); }

    @Nullable
    public Entity getEntity(int id) { return m_6815_(id); }

    /** Plain: entity by UUID. */
    @Nullable
    public Entity entityByUuid(UUID uuid) { return uuid == null ? null : entitiesByUuid.get(uuid); }

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID uuid) {
        Entity e = entityByUuid(uuid);
        return e instanceof Player p ? p : null;
    }

    /** players() */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** getEntitiesOfClass(type, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** getEntitiesOfClass(type, box, predicate): live entities of the class whose box meets the area. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (!type.isInstance(e) || e.m_213877_()) continue;
            T t = type.cast(e);
            if (e.m_20191_().m_82381_(box) && predicate.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e == except || e.m_213877_()) continue;
            if (e.m_20191_().m_82381_(box) && predicate.test(e)) out.add(e);
        }
        return out;
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    /** noCollision(entity, box): true when no block's collision shape meets the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        for (AABB b : blockCollisions(box)) if (b.m_82381_(box)) return false;
        return true;
    }

    /** Plain (getBlockCollisions): the collision boxes, in level coordinates, of the blocks in the cells the box touches. */
    public List<AABB> blockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.f_82288_ - 1.0E-7), y0 = (int) Math.floor(box.f_82289_ - 1.0E-7), z0 = (int) Math.floor(box.f_82290_ - 1.0E-7);
        int x1 = (int) Math.floor(box.f_82291_ + 1.0E-7), y1 = (int) Math.floor(box.f_82292_ + 1.0E-7), z1 = (int) Math.floor(box.f_82293_ + 1.0E-7);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockState st = m_8055_(p);
            if (!st.m_60795_()) for (AABB b : st.m_60812_(this, p).m_83299_()) out.add(b.m_82338_(p));
        }
        return out;
    }

    /** getNearestPlayer(x, y, z, maxDistance, creativeCounts=false means creative/spectator players are skipped) */
    @Nullable
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean includeCreative) {
        return nearestPlayer(x, y, z, maxDistance, p -> includeCreative || (!p.m_5833_() && !p.m_7500_()));
    }

    /** getNearestPlayer(entity, maxDistance) */
    @Nullable
    public Player m_45930_(Entity entity, double maxDistance) {
        return nearestPlayer(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), maxDistance, p -> !p.m_5833_());
    }

    @Nullable
    private Player nearestPlayer(double x, double y, double z, double maxDistance, Predicate<Player> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_213877_() || !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** Plain: ticks every live entity once (a passenger through rideTick) and drops removed ones (as the server level does). */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entitiesById.values())) {
            if (e.m_213877_()) continue;
            if (e.m_20159_()) e.m_6083_();
            else e.m_8119_();
            if (!e.m_213877_()) checkInsideBlocks(e);
        }
        purgeRemovedEntities();
    }

    /**
     * Plain (Entity.checkInsideBlocks): every block the entity's box is inside hears entityInside, once per
     * tick from the level's entity tick.
     */
    public void checkInsideBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        int x0 = (int) Math.floor(box.f_82288_ + 1.0E-7), y0 = (int) Math.floor(box.f_82289_ + 1.0E-7), z0 = (int) Math.floor(box.f_82290_ + 1.0E-7);
        int x1 = (int) Math.floor(box.f_82291_ - 1.0E-7), y1 = (int) Math.floor(box.f_82292_ - 1.0E-7), z1 = (int) Math.floor(box.f_82293_ - 1.0E-7);
        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > 4096) return;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState st = blocks.get(p);
                    if (st != null) {
                        st.m_60734_().m_7892_(st, this, p, entity);
                        if (entity.m_213877_()) return;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ sounds, particles, events

    /** playSound(except player, pos, sound, source, volume, pitch): at the block's centre */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playSound(except player, x, y, z, sound, source, volume, pitch) (the server and client levels hear it) */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /** gameEvent(entity, event, pos) */
    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {}
}
