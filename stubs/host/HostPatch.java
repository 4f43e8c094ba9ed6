/*
 * Stand-in for the maker's framework build: merges the partial stock classes under stubs/host
 * (what the maker added to stock Android classes) into a copy of Robolectric's framework jar.
 *
 * Usage (run by the build): java -classpath <test class path> HostPatch.java <stubs/host> <output jar>
 *
 * Each partial class is compiled against the stock jar. In the copy, a stock class gets the
 * partial's fields, methods and inner-class entries that it lacks; where both have a member, the
 * wider access wins and the stock body stays. The partial's static initializer runs after the
 * stock one, and its instance field initializers run at the end of each stock constructor that
 * does not delegate to this(...); both only set the fields that the partial adds. Classes that
 * the stock jar lacks are added whole.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class HostPatch {
    private static final int VISIBILITY = Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_PRIVATE;
    private static final String STATIC_INIT = "op$clinit";
    private static final String INSTANCE_INIT = "op$init";

    public static void main(String[] args) throws Exception {
        Path sources = Path.of(args[0]);
        Path output = Path.of(args[1]);
        String stockJar = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> p.endsWith(output.getFileName().toString()))
                .findFirst().orElseThrow(() -> new IllegalStateException("no " + output.getFileName() + " on the class path"));
        List<Path> partials;
        try (Stream<Path> walk = Files.walk(sources)) {
            partials = walk.filter(p -> p.toString().endsWith(".java") && !p.getFileName().toString().equals("HostPatch.java"))
                    .sorted().collect(Collectors.toList());
        }
        long newest = Files.getLastModifiedTime(Path.of(stockJar)).toMillis();
        try (Stream<Path> walk = Files.walk(sources)) {
            for (Path p : walk.collect(Collectors.toList())) {
                newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
            }
        }
        if (Files.exists(output) && Files.getLastModifiedTime(output).toMillis() > newest) {
            System.out.println("[host-patch] " + output + " is up to date");
            return;
        }

        Path classes = Files.createTempDirectory("host-patch");
        if (!partials.isEmpty()) {
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            List<String> options = new ArrayList<>(Arrays.asList("-source", "8", "-target", "8", "-Xlint:-options", "-nowarn", "-encoding", "UTF-8",
                    "-Xbootclasspath/a:" + stockJar, "-d", classes.toString()));
            for (Path p : partials) {
                options.add(p.toString());
            }
            if (javac.run(null, null, null, options.toArray(new String[0])) != 0) {
                throw new IllegalStateException("the host patch does not compile");
            }
        }
        Map<String, byte[]> patch = new HashMap<>();
        try (Stream<Path> walk = Files.walk(classes)) {
            for (Path p : walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                patch.put(classes.relativize(p).toString().replace(File.separatorChar, '/'), Files.readAllBytes(p));
            }
        }

        Files.createDirectories(output.getParent());
        Path temp = output.resolveSibling(output.getFileName() + ".tmp");
        int merged = 0;
        try (ZipFile stock = new ZipFile(stockJar);
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(temp))) {
            for (Enumeration<? extends ZipEntry> e = stock.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                byte[] data;
                try (InputStream in = stock.getInputStream(entry)) {
                    data = in.readAllBytes();
                }
                byte[] partial = patch.remove(entry.getName());
                if (partial != null) {
                    data = merge(data, partial);
                    merged++;
                }
                write(out, entry.getName(), data);
            }
            for (Map.Entry<String, byte[]> e : patch.entrySet()) {
                write(out, e.getKey(), e.getValue());
            }
        }
        Files.move(temp, output, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("[host-patch] " + merged + " classes merged, " + patch.size() + " added: " + output);
    }

    private static void write(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    private static ClassNode read(byte[] data) {
        ClassNode node = new ClassNode();
        new ClassReader(data).accept(node, 0);
        return node;
    }

    private static int widen(int stockAccess, int partialAccess) {
        int wider = rank(stockAccess) >= rank(partialAccess) ? stockAccess : partialAccess;
        return (stockAccess & ~VISIBILITY) | (wider & VISIBILITY);
    }

    private static int rank(int access) {
        if ((access & Opcodes.ACC_PUBLIC) != 0) return 3;
        if ((access & Opcodes.ACC_PROTECTED) != 0) return 2;
        if ((access & Opcodes.ACC_PRIVATE) != 0) return 0;
        return 1;
    }

    static byte[] merge(byte[] stockData, byte[] partialData) {
        ClassNode stock = read(stockData);
        ClassNode partial = read(partialData);
        stock.access = widen(stock.access, partial.access);

        Map<String, FieldNode> stockFields = new HashMap<>();
        for (FieldNode f : stock.fields) {
            stockFields.put(f.name, f);
        }
        List<String> addedFields = new ArrayList<>();
        for (FieldNode f : partial.fields) {
            FieldNode s = stockFields.get(f.name);
            if (s == null) {
                stock.fields.add(f);
                addedFields.add(f.name);
            } else {
                s.access = widen(s.access, f.access);
            }
        }

        Map<String, MethodNode> stockMethods = new HashMap<>();
        for (MethodNode m : stock.methods) {
            stockMethods.put(m.name + m.desc, m);
        }
        for (MethodNode m : partial.methods) {
            if (m.name.equals("<clinit>")) {
                addInitializer(stock, partial, m, STATIC_INIT, addedFields, true);
            } else if (m.name.equals("<init>")) {
                continue;
            } else {
                MethodNode s = stockMethods.get(m.name + m.desc);
                if (s == null) {
                    stock.methods.add(m);
                } else if ((m.access & Opcodes.ACC_SYNTHETIC) != 0) {
                    throw new IllegalStateException(stock.name + "." + m.name + m.desc
                            + ": a synthetic method of the partial class has the name of a stock one");
                } else {
                    s.access = widen(s.access, m.access);
                }
            }
        }
        MethodNode ctor = partial.methods.stream().filter(m -> m.name.equals("<init>") && superCall(partial, m) != null)
                .findFirst().orElse(null);
        if (ctor != null) {
            addInitializer(stock, partial, ctor, INSTANCE_INIT, addedFields, false);
        }

        for (InnerClassNode inner : partial.innerClasses) {
            InnerClassNode existing = stock.innerClasses.stream().filter(i -> i.name.equals(inner.name)).findFirst().orElse(null);
            if (existing == null) {
                stock.innerClasses.add(inner);
            } else {
                existing.access = widen(existing.access, inner.access);
            }
        }

        ClassWriter writer = new ClassWriter(0);
        stock.accept(writer);
        return writer.toByteArray();
    }

    /** The call to super(...) in a partial constructor, or null where it delegates to this(...). */
    private static MethodInsnNode superCall(ClassNode partial, MethodNode ctor) {
        for (AbstractInsnNode insn : ctor.instructions) {
            if (insn.getOpcode() == Opcodes.INVOKESPECIAL && ((MethodInsnNode) insn).name.equals("<init>")) {
                MethodInsnNode call = (MethodInsnNode) insn;
                if (call.owner.equals(partial.superName)) {
                    return call;
                }
                if (call.owner.equals(partial.name)) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Moves the partial's initializer code into a private method of the stock class and calls it
     * before each return of the stock static initializer or of each stock constructor that calls
     * super(...). Stores to fields that the stock class already has are dropped.
     */
    private static void addInitializer(ClassNode stock, ClassNode partial, MethodNode source,
                                       String name, List<String> addedFields, boolean isStatic) {
        MethodNode init = new MethodNode(Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC | (isStatic ? Opcodes.ACC_STATIC : 0),
                name, "()V", null, null);
        init.instructions = source.instructions;
        init.tryCatchBlocks = source.tryCatchBlocks;
        init.maxStack = source.maxStack;
        init.maxLocals = source.maxLocals;
        if (!isStatic) {
            // Drop everything up to and including the super(...) call: what is left are the field
            // initializers (a partial constructor has no body of its own).
            MethodInsnNode call = superCall(partial, source);
            AbstractInsnNode insn = init.instructions.getFirst();
            while (insn != call) {
                AbstractInsnNode next = insn.getNext();
                if (insn.getType() != AbstractInsnNode.LABEL && insn.getType() != AbstractInsnNode.LINE) {
                    init.instructions.remove(insn);
                }
                insn = next;
            }
            init.instructions.remove(call);
            init.maxLocals = Math.max(1, init.maxLocals);
        }
        for (AbstractInsnNode insn : init.instructions.toArray()) {
            int op = insn.getOpcode();
            if ((op == Opcodes.PUTSTATIC || op == Opcodes.PUTFIELD) && ((FieldInsnNode) insn).owner.equals(stock.name)
                    && !addedFields.contains(((FieldInsnNode) insn).name)) {
                InsnList drop = new InsnList();
                drop.add(new InsnNode(Type.getType(((FieldInsnNode) insn).desc).getSize() == 2 ? Opcodes.POP2 : Opcodes.POP));
                if (op == Opcodes.PUTFIELD) {
                    drop.add(new InsnNode(Opcodes.POP));
                }
                init.instructions.insert(insn, drop);
                init.instructions.remove(insn);
            }
        }
        stock.methods.add(init);

        String target = isStatic ? "<clinit>" : "<init>";
        boolean found = false;
        for (MethodNode m : new ArrayList<>(stock.methods)) {
            if (!m.name.equals(target) || m == init || (!isStatic && delegates(stock, m))) {
                continue;
            }
            found = true;
            insertBeforeReturns(stock, m, name, isStatic);
        }
        if (isStatic && !found) {
            MethodNode clinit = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
            clinit.instructions.add(new InsnNode(Opcodes.RETURN));
            clinit.maxStack = 0;
            clinit.maxLocals = 0;
            stock.methods.add(clinit);
            insertBeforeReturns(stock, clinit, name, true);
        }
    }

    private static boolean delegates(ClassNode stock, MethodNode ctor) {
        ClassNode owner = new ClassNode();
        owner.name = stock.name;
        owner.superName = stock.superName;
        return superCall(owner, ctor) == null;
    }

    private static void insertBeforeReturns(ClassNode stock, MethodNode m, String name, boolean isStatic) {
        for (AbstractInsnNode insn : m.instructions.toArray()) {
            if (insn.getOpcode() == Opcodes.RETURN) {
                InsnList call = new InsnList();
                if (isStatic) {
                    call.add(new MethodInsnNode(Opcodes.INVOKESTATIC, stock.name, name, "()V", false));
                } else {
                    call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, stock.name, name, "()V", false));
                }
                m.instructions.insertBefore(insn, call);
            }
        }
        m.maxStack = Math.max(m.maxStack, 1);
    }
}
