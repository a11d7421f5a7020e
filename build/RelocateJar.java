/*
 * Copies every entry of the jar named by the first argument into a new jar named by the second, in
 * entry order, and passes each class file through relocate. relocate rewrites only the constant
 * pool's Utf8 entries, using replace for the slash spelling and then the dot spelling of the
 * prefix. Both helpers return their input array itself when nothing matched, and main relies on
 * that reference identity to count the rewritten classes.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Copies a jar, renaming a package prefix in every class file's constant pool
 * (Utf8 entries only, both "a/b/" and "a.b." spellings). No dependencies: run as
 *   java build/RelocateJar.java IN.jar OUT.jar FROM_PREFIX TO_PREFIX
 * Used to turn kotlin-android-extensions (built for kotlin-compiler-embeddable, whose
 * IntelliJ classes live under org.jetbrains.kotlin.com.intellij) into a plugin that
 * kotlin-maven-plugin (which runs the unshaded kotlin-compiler, com.intellij) can load.
 */
public class RelocateJar {
    public static void main(String[] a) throws IOException {
        // The prefix is searched for in both spellings, so "com.intellij" gives "com/intellij" and
        // "com.intellij"; index k in from pairs with index k in to.
        byte[][] from = { a[2].replace('.', '/').getBytes(StandardCharsets.US_ASCII), a[2].replace('/', '.').getBytes(StandardCharsets.US_ASCII) };
        byte[][] to = { a[3].replace('.', '/').getBytes(StandardCharsets.US_ASCII), a[3].replace('/', '.').getBytes(StandardCharsets.US_ASCII) };
        // toAbsolutePath makes getParent non-null even for a bare file name such as "out.jar",
        // whose relative path has no parent.
        Files.createDirectories(Paths.get(a[1]).toAbsolutePath().getParent());
        int changed = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Reads only the current entry, up to its end, so b holds exactly that entry's
                // bytes.
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    byte[] r = relocate(b, from, to);
                    // Counts by identity, since relocate hands back the same array when no Utf8
                    // entry changed.
                    if (r != b) changed++;
                    b = r;
                }
                // Only the name is carried over, so the new entry takes ZipOutputStream's default
                // compression and no time or extra fields from the input.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
                out.closeEntry();
            }
        }
        System.out.println("RelocateJar: " + changed + " classes rewritten -> " + a[1]);
    }

    /**
     * Walks the constant pool entry by entry, because entries differ in length and the only way to
     * find where one ends is by its tag. Only Utf8 text can change, and everything after the pool
     * is copied verbatim.
     */
    static byte[] relocate(byte[] c, byte[][] from, byte[][] to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(c.length + 256);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        int n = in.readUnsignedShort();
        out.writeShort(n);
        boolean any = false;
        // The count in the header is one more than the number of slots, and slot 0 does not exist,
        // so the loop starts at 1.
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    byte[] r = s;
                    // Slash spelling first, then dot spelling, each on the result of the previous
                    // pass.
                    for (int k = 0; k < from.length; k++) r = replace(r, from[k], to[k]);
                    if (r != s) any = true;
                    out.writeShort(r.length);
                    out.write(r);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;
                // Long and Double take 8 bytes and two pool slots, so the index skips one extra.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package: one 2-byte index each.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // Field, method and interface-method refs, NameAndType, Dynamic and InvokeDynamic:
                // two 2-byte indices, read as one 4-byte int.
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // MethodHandle: a 1-byte kind and then a 2-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Without a known length the rest of the pool can't be located, so the whole copy
                // aborts.
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // Returns the input untouched and drops the buffered copy, so unchanged classes stay
        // byte-identical.
        if (!any) return c;
        in.transferTo(out);                  // the rest of the class file refers to the pool by index only
        out.flush();
        return bo.toByteArray();
    }

    /**
     * Scans left to right and skips past each match, so matches never overlap. For example, s
     * "a/b/Xa/b/" with f "a/b/" and t "c/" gives "c/Xc/". The buffer is created only on the first
     * match, which is what lets the no-match case return s itself.
     */
    static byte[] replace(byte[] s, byte[] f, byte[] t) {
        ByteArrayOutputStream o = null;
        int last = 0;
        for (int i = 0; i + f.length <= s.length; ) {
            boolean m = true;
            for (int j = 0; j < f.length && m; j++) m = s[i + j] == f[j];
            if (m) {
                if (o == null) o = new ByteArrayOutputStream();
                // Copies the unmatched run between the previous match and this one.
                o.write(s, last, i - last);
                o.write(t, 0, t.length);
                i += f.length;
                last = i;
            } else i++;
        }
        if (o == null) return s;
        o.write(s, last, s.length - last);
        return o.toByteArray();
    }
}
