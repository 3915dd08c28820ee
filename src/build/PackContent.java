import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Build step: zips the content folder and XORs the zip with the key's bytes, the way
 * BaseActivity.XORInputStream reads R.raw.data back.
 * Usage: java src/build/PackContent.java <content dir> <output file> <package name>
 */
public class PackContent {

	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		File out = new File(args[1]);
		final byte[] key = args[2].getBytes();
		out.getParentFile().mkdirs();
		OutputStream xor = new FilterOutputStream(new FileOutputStream(out)) {
			int index;

			@Override
			public void write(int b) throws IOException {
				if (index == key.length) index = 0;
				out.write(b ^ key[index++]);
			}
		};
		try (ZipOutputStream zip = new ZipOutputStream(xor)) {
			add(zip, dir, "");
		}
	}

	static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
