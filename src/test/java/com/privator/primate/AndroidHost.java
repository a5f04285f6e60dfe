/*
 * Gives the tests shared helpers over Robolectric's one application: resources looked up by name
 * in the app's package, an expansion file written at the path the launcher reports, a download
 * service that answers binds, a way to run queued main-thread work, and the Unity messages read
 * back from the log.
 */
package com.privator.primate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

//! What Android and the store do around the plugin under Robolectric, for the tests and the start example.
class AndroidHost
{
	static final String PACKAGE = "com.privator.primate";
	static final String HELLO = "Hello from the expansion file";

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static int resource(String name, String type)
	{
		// getIdentifier gives 0 when no resource has that name and type, and the helpers below
		// pass that 0 on unchecked.
		return app().getResources().getIdentifier(name, type, PACKAGE);
	}

	static String string(String name)
	{
		return app().getString(resource(name, "string"));
	}

	static <T extends View> T view(Activity activity, String id)
	{
		return activity.findViewById(resource(id, "id"));
	}

	static int xapkSize()
	{
		return app().getResources().getInteger(resource("xapk_size", "integer"));
	}

	//! Writes the main expansion file where the store puts it: a zip holding hello.txt, padded to size bytes.
	static File writeExpansionFile(int size) throws IOException
	{
		// The name uses version code 1, which matches the XapkPath that
		// PrimateDownloaderActivityTest expects.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb");
		file.getParentFile().mkdirs();
		byte[] hello = HELLO.getBytes(UTF_8);
		// Zipping once with an empty comment measures the fixed part. The comment is stored
		// uncompressed and each x is one byte, so padding by size minus that length gives exactly
		// size bytes: 1000 wanted and 150 measured adds 850. A size below the measured length
		// makes repeat throw, and padding over 65535 makes setComment throw.
		int unpadded = zip("hello.txt", hello, "").length;
		Files.write(file.toPath(), zip("hello.txt", hello, "x".repeat(size - unpadded)));
		return file;
	}

	//! A zip holding one file, name, with the given content.
	static byte[] zip(String name, byte[] content, String comment) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The central directory and the comment are written only when the stream closes, so the
		// bytes are taken after the try block.
		try (ZipOutputStream out = new ZipOutputStream(bytes))
		{
			out.setComment(comment);
			out.putNextEntry(new ZipEntry(name));
			out.write(content);
		}
		return bytes.toByteArray();
	}

	//! Robolectric does not create a bound service: this creates the download service and hands its binder to the bind, as Android would.
	static PrimateDownloaderService bindDownloaderService()
	{
		// The tests call this before building the activity, so the binder is already registered
		// when the activity binds.
		PrimateDownloaderService service = Robolectric.setupService(PrimateDownloaderService.class);
		Intent bind = new Intent(app(), PrimateDownloaderService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(null));
		return service;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	//! What reached the Unity stand-in: one "object.method(message)" a message.
	static List<String> unityMessages()
	{
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
	}
}
