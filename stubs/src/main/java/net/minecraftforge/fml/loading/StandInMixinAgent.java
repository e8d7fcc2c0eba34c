// Stand-in for Forge 47's mixin loading (ModLauncher + Mixin): a small Java agent weaving the mod's mixins with ASM.
package net.minecraftforge.fml.loading;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * In the real game Forge's loader (ModLauncher) hands every class it loads to Mixin, which weaves into it the mixins
 * of the configs named by the mod jar's MixinConfigs manifest entry. The stand-in host has no ModLauncher, so this
 * Java agent does the little the mod's mixins need (start the JVM with
 * {@code -javaagent:<stubs jar>=renmevio.mixins.json,renmevio.mca.mixins.json}):
 * <ul>
 * <li>both lists of each config, "mixins" and "client", apply (single player holds both sides); a mixin's targets
 *     come from {@code @Mixin(X.class)} or {@code @Mixin(targets = "...")};</li>
 * <li>the target gets the mixin's interfaces, its fields and methods except {@code @Shadow} ones (references to the
 *     mixin class rewritten to the target; a plain mixin method replaces a target method of the same signature), and
 *     the mixin constructor's field initialisers, spliced into each target constructor right after its super(...)
 *     call (constructors delegating with this(...) are left alone);</li>
 * <li>{@code @Inject(method = ..., at = @At("HEAD" | "RETURN" | "TAIL"), cancellable = ...)} calls the handler with
 *     a CallbackInfo / CallbackInfoReturnable (sponge-mixin's own classes) and returns early when it was cancelled,
 *     as Mixin does; method names go through the config's refmap (mojmap name to SRG name + descriptor).</li>
 * </ul>
 * Not supported, logged in one line and skipped: other injection points (INVOKE, ...), local capture, and methods the
 * target class does not itself declare. Absent {@code @Pseudo} targets are never loaded, so never woven. A mixin that
 * fails to weave is logged and the class keeps its previous bytes; the game goes on. Configs, refmap and mixin class
 * bytes are read as resources of the class loader defining the target (no mixin class is ever loaded), and only the
 * JDK and ASM are used here, since the agent may sit alone on the system class path.
 */
public final class StandInMixinAgent implements ClassFileTransformer {
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = CI + "Returnable";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";

    /** One mixin class (internal name) with its refmap section (selector -> "Lowner;name(desc)"). */
    private record MixinRef(String name, Map<String, String> refmap) {}

    private final List<String> configs;
    /** Per class loader: target internal name -> the mixins to weave into it, in config order. */
    private final Map<ClassLoader, Map<String, List<MixinRef>>> byLoader = Collections.synchronizedMap(new WeakHashMap<>());
    /** Set while this thread weaves, so classes loaded meanwhile (ASM's own) are passed through. */
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

    private StandInMixinAgent(List<String> configs) {
        this.configs = configs;
    }

    public static void premain(String args, Instrumentation inst) {
        List<String> configs = args == null || args.isBlank() ? List.of() : Arrays.asList(args.split(","));
        inst.addTransformer(new StandInMixinAgent(configs), false);
    }

    private static void log(String line) {
        System.err.println("[mixin] " + line);
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
        if (loader == null || name == null || redefined != null || busy.get()) return null;
        busy.set(true);
        try {
            List<MixinRef> mixins = targets(loader).get(name);
            if (mixins == null) return null;
            byte[] out = bytes;
            for (MixinRef m : mixins) {
                try {
                    out = weave(loader, out, m);
                } catch (Throwable t) {
                    log("could not apply " + m.name + " to " + name + ", left out: " + t);
                }
            }
            return out;
        } catch (Throwable t) {
            log("mixins for " + name + " not applied: " + t);
            return null;
        } finally {
            busy.set(false);
        }
    }

    // ---- configs and refmap ------------------------------------------------------------------------------------

    private Map<String, List<MixinRef>> targets(ClassLoader loader) throws IOException {
        Map<String, List<MixinRef>> known = byLoader.get(loader);
        if (known != null) return known;
        Map<String, List<MixinRef>> map = new HashMap<>();
        for (String config : configs) {
            byte[] json = read(loader, config.trim());
            if (json == null) continue; // not on this loader
            String text = new String(json, StandardCharsets.UTF_8);
            String pkg = stringValue(text, "package");
            String refmapName = stringValue(text, "refmap");
            byte[] refmapJson = refmapName == null ? null : read(loader, refmapName);
            Map<String, Map<String, String>> refmap = refmapJson == null ? Map.of()
                : parseRefmap(new String(refmapJson, StandardCharsets.UTF_8));
            for (String list : List.of("mixins", "client")) {
                for (String entry : stringArray(text, list)) {
                    String mixin = (pkg + "." + entry).replace('.', '/');
                    byte[] b = read(loader, mixin + ".class");
                    if (b == null) { log(config + ": no class " + mixin); continue; }
                    ClassNode node = new ClassNode();
                    new ClassReader(b).accept(node, ClassReader.SKIP_CODE);
                    AnnotationNode a = annotation(node.invisibleAnnotations, node.visibleAnnotations, MIXIN);
                    if (a == null) { log(mixin + " has no @Mixin"); continue; }
                    List<String> targets = new ArrayList<>();
                    for (Object t : listValue(a, "value")) targets.add(((Type) t).getInternalName());
                    for (Object t : listValue(a, "targets")) targets.add(((String) t).replace('.', '/'));
                    MixinRef ref = new MixinRef(mixin, refmap.getOrDefault(mixin, Map.of()));
                    for (String t : targets) map.computeIfAbsent(t, k -> new ArrayList<>()).add(ref);
                }
            }
        }
        byLoader.putIfAbsent(loader, map);
        return byLoader.get(loader);
    }

    private static String stringValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> stringArray(String json, String key) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (m.find()) for (Matcher s = Pattern.compile("\"([^\"]*)\"").matcher(m.group(1)); s.find(); ) out.add(s.group(1));
        return out;
    }

    /** {"mappings": {"mixin/Class": {"selector": "Lowner;name(desc)", ...}, ...}}: every innermost object is a class. */
    private static Map<String, Map<String, String>> parseRefmap(String json) {
        Map<String, Map<String, String>> out = new HashMap<>();
        Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\\{([^{}]*)\\}").matcher(json);
        while (m.find()) {
            Map<String, String> section = new HashMap<>();
            Matcher p = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"").matcher(m.group(2));
            while (p.find()) section.put(p.group(1), p.group(2));
            out.put(m.group(1), section);
        }
        return out;
    }

    private static byte[] read(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    // ---- weaving -----------------------------------------------------------------------------------------------

    private byte[] weave(ClassLoader loader, byte[] bytes, MixinRef ref) throws IOException {
        ClassNode t = new ClassNode();
        new ClassReader(bytes).accept(t, ClassReader.SKIP_FRAMES);
        byte[] mb = read(loader, ref.name + ".class");
        ClassNode m = new ClassNode();
        new ClassReader(mb).accept(new ClassRemapper(m, new SimpleRemapper(ref.name, t.name)), ClassReader.SKIP_FRAMES);

        for (String i : m.interfaces) {
            if (t.interfaces.contains(i)) continue;
            t.interfaces.add(i);
            if (t.signature != null) t.signature += "L" + i + ";";
        }
        for (FieldNode f : m.fields) {
            if (annotation(f.invisibleAnnotations, f.visibleAnnotations, SHADOW) != null) continue;
            if (t.fields.stream().anyMatch(x -> x.name.equals(f.name))) throw new IllegalStateException("field " + f.name + " exists");
            t.fields.add(f);
        }
        MethodNode init = null;
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode mm : m.methods) {
            if (mm.name.equals("<init>")) { init = mm; continue; }
            if (mm.name.equals("<clinit>")) { log(ref.name + ": static initialiser not supported, skipped"); continue; }
            if ((mm.access & Opcodes.ACC_ABSTRACT) != 0 || annotation(mm.invisibleAnnotations, mm.visibleAnnotations, SHADOW) != null) continue;
            t.methods.removeIf(x -> x.name.equals(mm.name) && x.desc.equals(mm.desc));
            t.methods.add(mm);
            if (annotation(mm.invisibleAnnotations, mm.visibleAnnotations, INJECT) != null) handlers.add(mm);
        }
        if (init != null) {
            AbstractInsnNode from = constructorCall(init, m.superName, m.name);
            AbstractInsnNode to = init.instructions.getLast();
            while (to != null && to.getOpcode() != Opcodes.RETURN) to = to.getPrevious();
            for (MethodNode c : t.methods) {
                if (!c.name.equals("<init>") || from == null || to == null) continue;
                AbstractInsnNode call = constructorCall(c, t.superName, t.name);
                if (call != null) c.instructions.insert(call, copy(init.instructions, from, to));
            }
        }
        for (MethodNode h : handlers) inject(t, h, ref);

        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return commonSuper(loader, a, b);
            }
        };
        t.accept(w);
        return w.toByteArray();
    }

    /** The super(...) call initialising this in a constructor; null when it delegates with this(...). */
    private static AbstractInsnNode constructorCall(MethodNode ctor, String superName, String self) {
        Map<String, Integer> pending = new HashMap<>(); // objects created with NEW, not yet initialised
        for (AbstractInsnNode i : ctor.instructions) {
            if (i.getOpcode() == Opcodes.NEW) pending.merge(((TypeInsnNode) i).desc, 1, Integer::sum);
            if (i.getOpcode() != Opcodes.INVOKESPECIAL || !((MethodInsnNode) i).name.equals("<init>")) continue;
            String owner = ((MethodInsnNode) i).owner;
            if (pending.getOrDefault(owner, 0) > 0) { pending.merge(owner, -1, Integer::sum); continue; }
            return owner.equals(superName) ? i : null;
        }
        return null;
    }

    /** A copy of the instructions strictly between from and to (line numbers and frames left out). */
    private static InsnList copy(InsnList all, AbstractInsnNode from, AbstractInsnNode to) {
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode i : all) if (i instanceof LabelNode l) labels.put(l, new LabelNode());
        InsnList out = new InsnList();
        for (AbstractInsnNode i = from.getNext(); i != to; i = i.getNext()) {
            if (!(i instanceof LineNumberNode) && !(i instanceof FrameNode)) out.add(i.clone(labels));
        }
        return out;
    }

    private static void inject(ClassNode t, MethodNode h, MixinRef ref) {
        AnnotationNode a = annotation(h.invisibleAnnotations, h.visibleAnnotations, INJECT);
        List<Object> at = listValue(a, "at");
        String point = at.isEmpty() ? "?" : String.valueOf(value((AnnotationNode) at.get(0), "value"));
        boolean cancellable = Boolean.TRUE.equals(value(a, "cancellable"));
        if (!List.of("HEAD", "RETURN", "TAIL").contains(point)) {
            log(ref.name + "." + h.name + ": @At(\"" + point + "\") not supported, skipped");
            return;
        }
        Type[] hargs = Type.getArgumentTypes(h.desc);
        for (Object sel : listValue(a, "method")) {
            String s = ref.refmap.getOrDefault((String) sel, (String) sel);
            if (s.startsWith("L") && s.contains(";")) s = s.substring(s.indexOf(';') + 1); // drop the owner
            int p = s.indexOf('(');
            String name = (p < 0 ? s : s.substring(0, p)).replace("*", "");
            String desc = p < 0 ? null : s.substring(p);
            int hits = 0;
            for (MethodNode tm : new ArrayList<>(t.methods)) {
                if (!tm.name.equals(name) || (desc != null && !desc.equals(tm.desc)) || tm.instructions.size() == 0) continue;
                Type[] targs = Type.getArgumentTypes(tm.desc);
                boolean withArgs = hargs.length == targs.length + 1 && Arrays.equals(targs, Arrays.copyOf(hargs, targs.length));
                if (!withArgs && hargs.length != 1) continue; // other shapes: local capture or another overload
                if (point.equals("HEAD") && name.equals("<init>")) continue;
                injectInto(t, tm, h, point, cancellable, withArgs);
                hits++;
            }
            if (hits == 0) log(ref.name + "." + h.name + ": no method " + sel + " in " + t.name + ", skipped");
        }
    }

    private static void injectInto(ClassNode t, MethodNode tm, MethodNode h, String point, boolean cancellable, boolean withArgs) {
        boolean isStatic = (tm.access & Opcodes.ACC_STATIC) != 0;
        Type ret = Type.getReturnType(tm.desc);
        boolean isVoid = ret.getSort() == Type.VOID;
        String ciType = isVoid ? CI : CIR;
        List<AbstractInsnNode> points = new ArrayList<>();
        if (point.equals("HEAD")) points.add(null);
        else for (AbstractInsnNode i : tm.instructions) if (i.getOpcode() >= Opcodes.IRETURN && i.getOpcode() <= Opcodes.RETURN) points.add(i);
        if (point.equals("TAIL") && points.size() > 1) points = List.of(points.get(points.size() - 1));
        for (AbstractInsnNode at : points) {
            InsnList code = new InsnList();
            int value = -1;
            String ctor = "(Ljava/lang/String;Z)V";
            if (at != null && !isVoid) { // the value being returned goes into the CallbackInfoReturnable
                value = tm.maxLocals;
                tm.maxLocals += ret.getSize();
                code.add(new VarInsnNode(ret.getOpcode(Opcodes.ISTORE), value));
                ctor = "(Ljava/lang/String;Z" + (ret.getSort() >= Type.ARRAY ? "Ljava/lang/Object;" : ret.getDescriptor()) + ")V";
            }
            int ci = tm.maxLocals++;
            code.add(new TypeInsnNode(Opcodes.NEW, ciType));
            code.add(new InsnNode(Opcodes.DUP));
            code.add(new LdcInsnNode(tm.name));
            code.add(new InsnNode(cancellable ? Opcodes.ICONST_1 : Opcodes.ICONST_0));
            if (value >= 0) code.add(new VarInsnNode(ret.getOpcode(Opcodes.ILOAD), value));
            code.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, ciType, "<init>", ctor, false));
            code.add(new VarInsnNode(Opcodes.ASTORE, ci));
            int slot = 0;
            if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, slot++));
            if (withArgs) for (Type arg : Type.getArgumentTypes(tm.desc)) {
                code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                slot += arg.getSize();
            }
            code.add(new VarInsnNode(Opcodes.ALOAD, ci));
            int op = isStatic ? Opcodes.INVOKESTATIC : (h.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
            code.add(new MethodInsnNode(op, t.name, h.name, h.desc, (t.access & Opcodes.ACC_INTERFACE) != 0));
            if (cancellable) { // if (ci.isCancelled()) return [ci.getReturnValue()];
                LabelNode go = new LabelNode();
                code.add(new VarInsnNode(Opcodes.ALOAD, ci));
                code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, ciType, "isCancelled", "()Z", false));
                code.add(new JumpInsnNode(Opcodes.IFEQ, go));
                if (!isVoid) {
                    code.add(new VarInsnNode(Opcodes.ALOAD, ci));
                    if (ret.getSort() >= Type.ARRAY) {
                        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;", false));
                        code.add(new TypeInsnNode(Opcodes.CHECKCAST, ret.getInternalName()));
                    } else {
                        code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, CIR, "getReturnValue" + ret.getDescriptor(), "()" + ret.getDescriptor(), false));
                    }
                }
                code.add(new InsnNode(ret.getOpcode(Opcodes.IRETURN)));
                code.add(go);
            }
            if (value >= 0) code.add(new VarInsnNode(ret.getOpcode(Opcodes.ILOAD), value));
            if (at == null) tm.instructions.insert(code);
            else tm.instructions.insertBefore(at, code);
        }
    }

    // ---- helpers -----------------------------------------------------------------------------------------------

    /** The annotation of that type among a member's invisible and visible annotations, or null. */
    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String desc) {
        for (List<AnnotationNode> l : Arrays.asList(invisible, visible)) {
            if (l != null) for (AnnotationNode a : l) if (a.desc.equals(desc)) return a;
        }
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        if (a.values != null) for (int i = 0; i + 1 < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> listValue(AnnotationNode a, String key) {
        Object v = value(a, key);
        return v == null ? List.of() : v instanceof List<?> l ? (List<Object>) l : List.of(v);
    }

    /** Common superclass for frame computation, read from class bytes (classes are not loaded while weaving). */
    private static String commonSuper(ClassLoader loader, String a, String b) {
        List<String> up = new ArrayList<>();
        for (String s = a; s != null; s = superOf(loader, s, up)) up.add(s);
        List<String> other = new ArrayList<>();
        for (String s = b; s != null; s = superOf(loader, s, other)) {
            if (up.contains(s) && !up.contains("?interface")) return s;
            other.add(s);
        }
        return "java/lang/Object";
    }

    /** The superclass of a class (null at the top or when unreadable); marks interfaces in the given list. */
    private static String superOf(ClassLoader loader, String name, List<String> mark) {
        try {
            byte[] b = read(loader, name + ".class");
            if (b == null) return null;
            ClassReader r = new ClassReader(b);
            if ((r.getAccess() & Opcodes.ACC_INTERFACE) != 0) mark.add("?interface");
            return r.getSuperName();
        } catch (IOException e) {
            return null;
        }
    }
}
