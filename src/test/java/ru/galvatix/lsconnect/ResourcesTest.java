/*
 * Reads the R.java that aapt generated, pulls out each nested class and each hex int constant in
 * it, and checks by reflection that the compiled R class holds the same value.
 */
package ru.galvatix.lsconnect;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResourcesTest {

	/** The ids that aapt gave the packaged resources are those of the committed R.java. */
	@Test
	public void aaptGivesTheNumbersOfRJava() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt/R.java")), StandardCharsets.UTF_8);
		// The lazy DOTALL group runs from a nested class's opening brace to the first line that
		// holds only a brace indented four spaces.
		Matcher classes = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (classes.find()) {
			// Only scalar ids written as "int name=0x…;" with lowercase hex match, so int[]
			// styleable arrays are skipped.
			Matcher ids = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(classes.group(2));
			while (ids.find()) {
				Class<?> type = Class.forName("ru.galvatix.lsconnect.R$" + classes.group(1));
				assertEquals(classes.group(1) + "." + ids.group(1), Integer.decode(ids.group(2)), type.getField(ids.group(1)).get(null));
				checked++;
			}
		}
		// Requiring more than 100 matches keeps an empty or unparsed R.java from passing.
		assertTrue(checked > 100);
	}
}
