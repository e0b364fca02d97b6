/*
 * Loads a color palette, an image region table and the animation tables (sequences, frames,
 * command bytes and parameters) from numbered loader streams, then interprets a frame's command
 * list to draw image regions and shapes, measure their bounds or find marker points. A frame is
 * found through sequences[2 * id] plus a frame number, and its four-short record in frames gives
 * the command count and the starting command and parameter cursors. Each opcode then moves those
 * cursors on by commandLength and paramCount. Images are loaded on demand and counted per id
 * through the index of that id in LookupTables.lookupTable, and some ids are built as scaled
 * copies of a base image. A fixed pool of 16 SpriteSlot objects is started by claimSlot, advanced
 * by updateSlots and drawn by drawSlot, and the three load methods have to succeed before any
 * drawing or measuring call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
	// image regions: image index, x, y, width, height
    private short[][] regions;
    // two entries per sequence: first frame and length
    private short[] sequences;
    // draw command opcodes, followed by inline arguments for some opcodes
    private byte[] commands;
    // four entries per frame: command count, offset y, first command, first parameter
    private short[] frames;
    // RGB triplets
    private byte[] palette;
    // command parameters
    private short[] params;
	/**
	 * Indexed like LookupTables.lookupTable and refCounts. An entry is null until acquired and again
	 * after its last release.
	 */
	private Image[] images;
	/**
	 * Fixed pool of 16 slots built in the constructor, which claimSlot, updateSlots and drawSlot
	 * scan.
	 */
	private SpriteSlot[] slots;
	// how many users hold each entry of images
	private short[] refCounts;

	/**
	 * Builds a fixed pool of 16 slots and an empty image entry for each id in
	 * LookupTables.lookupTable.
	 */
	public SpriteSheet()
	{
		SpriteSlot[] slots = new SpriteSlot[16];
		Image[] images = new Image[LookupTables.lookupTable.length];
		short[] counts = new short[LookupTables.lookupTable.length];

		// Each slot gets a reference back to this sheet.
		for(int i = 0; i < slots.length; slots[i++] = new SpriteSlot(this));

		for(int i = 0; i < images.length; ++ i)
		{
			images[i] = null;
			counts[i] = 0;
		}

		this.slots = slots;
		this.images = images;
		this.refCounts = counts;
	}

	/**
	 * Fills the palette with the whole of stream 2, sized by ResourceLoader.getSize(2), at three
	 * bytes per color; read errors are swallowed and the method returns true in every case.
	 */
	public final boolean loadPalette(ResourceLoader loader)
	{
		DataInputStream stream = new DataInputStream(loader.openStream(2));
		this.palette = new byte[ResourceLoader.getSize(2)];

		try
		{
			stream.read(this.palette);
			stream.close();
		}
		catch(Throwable e) { ; }

		return true;
	}

	public final void applyPaletteColor(Graphics g, int palette_id)
	{
		// Entry palette_id starts at byte 3 * palette_id, so id 2 reads bytes 6, 7 and 8; masking
		// with 255 turns the signed bytes into 0 to 255.
		g.setColor(palette[3 * palette_id + 0] & 255, palette[3 * palette_id + 1] & 255, palette[3 * palette_id + 2] & 255);
	}

	/**
	 * Reads 326 fixed records from stream 4, each one unsigned byte followed by four shorts;
	 * column 0 is the images index used by drawSequence, and columns 1 to 4 are the source
	 * rectangle.
	 */
	public final boolean loadRegions(ResourceLoader loader)
	{
		int columns = 5;
		int rows = 326;
		short[][] table = new short[rows][columns];
		DataInputStream stream = null;

		try
		{
			stream = new DataInputStream(loader.openStream(4));

			for(int y = 0; y < rows; ++y)
			{
				table[y][0] = (short)stream.readUnsignedByte();
				table[y][1] = stream.readShort();
				table[y][2] = stream.readShort();
				table[y][3] = stream.readShort();
				table[y][4] = stream.readShort();
			}

			this.regions = table;
		}
		catch(IOException e)
		{
			// On a read failure the table is dropped and the caller gets false.
			this.regions = null;
			return false;
		}
		finally
		{
			try { if(stream != null) stream.close(); } catch(Throwable e) { ; }
		}

		return true;
	}

	/**
	 * Reads four tables back to back from stream 0, in this order and with these fixed sizes; the
	 * fields are only assigned after every read succeeds, so a failure leaves the previous tables
	 * in place and returns false.
	 */
	public final boolean loadAnimations(ResourceLoader loader)
	{
		DataInputStream stream = null;

		try
		{
			short sequenceTable[] = new short[528];
			short frameTable[] = new short[2852];
			byte commandTable[] = new byte[1943];
			short paramTable[] = new short[5179];
			stream = new DataInputStream(loader.openStream(0));

			for(int i = 0; i < sequenceTable.length; )
			{
				sequenceTable[i++] = stream.readShort();
			}

			for(int i = 0; i < frameTable.length; )
			{
				frameTable[i++] = stream.readShort();
			}

			for(int i = 0; i < commandTable.length; )
			{
				commandTable[i++] = stream.readByte();
			}

			for(int i = 0; i < paramTable.length; )
			{
				paramTable[i++] = stream.readShort();
			}

			this.sequences = sequenceTable;
			this.frames = frameTable;
			this.commands = commandTable;
			this.params = paramTable;
		}
		catch(Throwable e)
		{
			return false;
		}
		finally
		{
			try { if(stream != null) stream.close(); } catch(Throwable e) { ; }
		}

		return true;
	}

	// number of command bytes used by an opcode
	private static final int commandLength(byte op) { if(op == 10) return 2; else if(op == 9) return 3; else return 1; }

	// number of parameters used by an opcode
	private static final int paramCount(byte op) { if(op==0||op==11||op==9) return 3; else if(op==7) return 2; else if(op==10) return 0; else return 4; }

	/**
	 * Linear scan from the end of the array; returns false for an empty array.
	 */
	private static final boolean containsValue(int find, short[] in)
	{
		for(int i = in.length - 1; i >= 0; --i)
		{
			if(find == in[i]) return true;
		}

		return false;
	}

	/**
	 * Each rowIds array lists seven ids that are built from one base image in acquireImage; for
	 * example, ids 50 to 56 are all scaled from id 49.
	 */
	private static final short rowIds1[] = {
        50, 51, 52, 53, 54, 55, 56
    };
	private static final short rowIds2[] = {
        63, 64, 65, 66, 67, 68, 69
    };
	private static final short rowIds3[] = {
        76, 77, 78, 79, 80, 81, 82
    };
	private static final short rowIds4[] = {
        124, 125, 126, 127, 128, 129, 130
    };
	private static final short rowIds5[] = {
        98, 99, 100, 101, 102, 103, 104
    };
	private static final short rowIds6[] = {
        111, 112, 113, 114, 115, 116, 117
    };
	private static final short rowIds7[] = {
        173, 174, 175, 176, 177, 178, 179
    };
	private static final short rowIds8[] = {
        181, 182, 183, 184, 185, 186, 187
    };
	private static final short rowIds9[] = {
        189, 190, 191, 192, 193, 194, 195
    };
	private static final short rowIds10[] = {
        197, 198, 199, 200, 201, 202, 203
    };
	private static final short rowIds11[] = {
        205, 206, 207, 208, 209, 210, 211
    };
	private static final short rowIds12[] = {
        213, 214, 215, 216, 217, 218, 219
    };
	private static final short rowIds13[] = {
        221, 222, 223, 224, 225, 226, 227
    };
	private static final short rowIds14[] = {
        229, 230, 231, 232, 233, 234, 235
    };

	/**
	 * The k-th columnIds array picks the scale for the k-th id of every row, from 57344 for the
	 * first column down to 8192 for the seventh, in steps of 8192.
	 */
	private static final short columnIds1[] = {
        50, 63, 76, 124, 98, 111, 173, 181, 189, 197,
        205, 213, 221, 229
    };
	private static final short columnIds2[] = {
        51, 64, 77, 125, 99, 112, 174, 182, 190, 198,
        206, 214, 222, 230
    };
	private static final short columnIds3[] = {
        52, 65, 78, 126, 100, 113, 175, 183, 191, 199,
        207, 215, 223, 231
    };
	private static final short columnIds4[] = {
        53, 66, 79, 127, 101, 114, 176, 184, 192, 200,
        208, 216, 224, 232
    };
	private static final short columnIds5[] = {
        54, 67, 80, 128, 102, 115, 177, 185, 193, 201,
        209, 217, 225, 233
    };
	private static final short columnIds6[] = {
        55, 68, 81, 129, 103, 116, 178, 186, 194, 202,
        210, 218, 226, 234
    };
	private static final short columnIds7[] = {
        56, 69, 82, 130, 104, 117, 179, 187, 195, 203,
        211, 219, 227, 235
    };

	/**
	 * Finds the slot of id in LookupTables.lookupTable and returns false if the id is not listed;
	 * the image is loaded only when its count is zero, and each successful call then adds one
	 * reference.
	 */
	public final boolean acquireImage(ResourceLoader loader, int id)
	{
		int imageIndex = 0;

		for(imageIndex = 0; imageIndex < LookupTables.lookupTable.length; imageIndex++)
		{
			if(id == LookupTables.lookupTable[imageIndex]) break;
		}

		if(LookupTables.lookupTable.length == imageIndex) return false;

		// Only the first holder loads the image; later callers just increase the count.
		if(0 == refCounts[imageIndex])
		{
			// ids in these rows are scaled copies of a base image
			int sourceId = -1;
			if(containsValue(id, rowIds1)) sourceId = 49;
			else if(containsValue(id, rowIds2)) sourceId = 62;
			else if(containsValue(id, rowIds3)) sourceId = 75;
			else if(containsValue(id, rowIds4)) sourceId = 123;
			else if(containsValue(id, rowIds5)) sourceId = 97;
			else if(containsValue(id, rowIds6)) sourceId = 110;
			else if(containsValue(id, rowIds7)) sourceId = 172;
			else if(containsValue(id, rowIds8)) sourceId = 180;
			else if(containsValue(id, rowIds9)) sourceId = 188;
			else if(containsValue(id, rowIds10)) sourceId = 196;
			else if(containsValue(id, rowIds11)) sourceId = 204;
			else if(containsValue(id, rowIds12)) sourceId = 212;
			else if(containsValue(id, rowIds13)) sourceId = 220;
			else if(containsValue(id, rowIds14)) sourceId = 228;

			// For example, id 52 is in rowIds1 and columnIds3, so it is built from image 49 at
			// scale 40960 on both axes.
			if(-1 != sourceId)
			{
				int scale = 65536;
				if(containsValue(id, columnIds1)) scale = 57344;
				else if(containsValue(id, columnIds2)) scale = 49152;
				else if(containsValue(id, columnIds3)) scale = 40960;
				else if(containsValue(id, columnIds4)) scale = 32768;
				else if(containsValue(id, columnIds5)) scale = 24576;
				else if(containsValue(id, columnIds6)) scale = 16384;
				else if(containsValue(id, columnIds7)) scale = 8192;

				this.images[imageIndex] = loader.loadScaledImage(sourceId, scale, scale);
			}
			else
			{
				images[imageIndex] = loader.loadImage(id);
			}
			// When the load fails the count stays at zero, so a later call tries again.
			if(images[imageIndex] == null) return false;

			// After every fresh load the collector is asked to run and the thread pauses for 25 ms
			// before yielding.
			System.gc();

			try { Thread.sleep(25L); }
			catch(Exception e) { ; }
			Thread.yield();
		}

		refCounts[imageIndex]++;
		return true;
	}

	/**
	 * Removes one reference to id and drops the image when the count reaches zero; returns false
	 * only for an id not in the lookup table, and releasing an id that is not held changes
	 * nothing.
	 */
	public final boolean releaseImage(ResourceLoader loader, int id)
	{
		int imageIndex = 0;
		for(imageIndex = 0; imageIndex < LookupTables.lookupTable.length; imageIndex++)
		{
			if(id == LookupTables.lookupTable[imageIndex]) break;
		}

		if(LookupTables.lookupTable.length == imageIndex) return false;

		short count = refCounts[imageIndex];

		if(count > 0)
		{
			short remaining = (short)(count - 1);
			if(0 == remaining) images[imageIndex] = null;
			refCounts[imageIndex] = remaining;
		}

		return true;
	}

	/**
	 * The new slot is not added to the pool, so updateSlots and drawSlot never see it.
	 */
	public final SpriteSlot createSlot()
	{
		return new SpriteSlot(this);
	}

	/**
	 * A negative id draws nothing; for a sequence whose first frame is 10 and char_index 2, the
	 * frame record starts at (10 + 2) * 4 = 48.
	 */
	public final void drawSequence(Graphics gc, int id, int char_index, int x, int y)
	{
		if(id < 0) return;

		int offset = ((sequences[2 * id] + char_index) * 4);

		// The clip is saved because opcode 1 narrows it with clipRect, and it is restored at the
		// end only if an opcode 1 actually ran.
		int cx = gc.getClipX();
		int cy = gc.getClipY();
		int cw = gc.getClipWidth();
		int ch = gc.getClipHeight();

		boolean has_set_clip = false;

		int count = frames[offset + 0];
		// The command and parameter cursors are read as unsigned values.
		int cmd = frames[offset + 2] & 65535;
		int prm = frames[offset + 3] & 65535;

		int n = 0;
		while(n != count)
		{
			byte op = 0;

			// Opcodes 0 and 11 are handled here and take one command byte and three parameters:
			// region index, x offset and y offset.
			if((op = commands[cmd]) == 0 || op == 11)
			{
				int region_index = params[prm + 0] & 65535;
				int dx  = x + params[prm + 1];
				int dy  = y + params[prm + 2];

				short region[]  = regions[region_index];
				Image image = images[region[0] & 65535];
				// An image that has not been acquired is skipped silently, but the cursors still
				// move past its command.
				if(image != null)
				{
					// opcode 11 draws the region mirrored
					int transform = (op == 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR);
					gc.drawRegion(image, region[1], region[2], region[3], region[4], transform, dx, dy, Graphics.TOP | Graphics.LEFT);
				}

				cmd += 1;
				prm += 3;
			}
			else
			{
				// Opcodes 2 and 7 draw nothing, but their parameters are still skipped; the opcode
				// 7 entries are read by getMarkerX and getMarkerY.
				if(op == 2 || op == 7) ;
				else
				{
					drawCommand(gc, x, y, cmd, prm);
					if(op == 1) has_set_clip = true;
				}
				cmd += commandLength(op);
				prm += paramCount(op);
			}

			n++;
		}

		if(has_set_clip)
		{
			gc.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Runs one opcode at cmd, with its parameters from prm, relative to x and y; opcodes without a
	 * case do nothing.
	 */
	private final void drawCommand(Graphics gc, int x, int y, int cmd, int prm)
	{
		byte ops[] = commands;
		short args[]  = params;

		int px, py, pw, ph;

		switch(ops[cmd])
		{
		default:
			break;
	
		case 1:
			// clipRect intersects with the current clip, which is why drawSequence restores the
			// saved clip afterwards.
			gc.clipRect(x + args[prm], y + args[prm + 1], args[prm + 2], args[prm + 3]);
			break;
	
		case 4:
			px = args[prm];
			py = args[prm + 1];
			pw = args[prm + 2];
			ph = args[prm + 3];
			gc.fillRect(x + px, y + py, pw, ph);
			break;
	
		case 3:
			px = args[prm];
			py = args[prm + 1];
			pw = args[prm + 2];
			ph = args[prm + 3];
			// drawRect covers width + 1 by height + 1 pixels, so subtracting 1 makes the outline
			// exactly pw by ph.
			gc.drawRect(x + px, y + py, pw - 1, ph - 1);
			break;
	
		case 6:
			px = args[prm];
			py = args[prm + 1];
			pw = args[prm + 2];
			ph = args[prm + 3];
			gc.fillArc(x + px, y + py, pw, ph, 0, 360);
			break;
	
		case 5:
			px = args[prm];
			py = args[prm + 1];
			pw = args[prm + 2];
			ph = args[prm + 3];
			gc.drawArc(x + px, y + py, pw - 1, ph - 1, 0, 360);
			break;
	
		case 8:
			px = args[prm];
			py = args[prm + 1];
			pw = args[prm + 2];
			ph = args[prm + 3];
			// For lines the third and fourth parameters are the second endpoint, not a size.
			gc.drawLine(x + px, y + py, x + pw, y + ph);
			break;
	
		case 10:
			// The palette index is the command byte after the opcode, which is why commandLength gives
			// 2 for opcode 10.
			applyPaletteColor(gc, ops[cmd + 1]);
			break;
	
		case 9:
			// nothing is drawn for this opcode
			if(args[prm + 2] != -1) return;
			break;
	
		case 7:
			break;
	
		case 2:
			break;
		}
	}

	/**
	 * The second entry of a sequence pair is the number of frames in it.
	 */
	public final int getEntryLength(int ent_index)
	{
		return sequences[2 * ent_index + 1];
	}

	/**
	 * Returns the second field of the frame record.
	 */
	public final short getOffsetY(int ent_index, int chr_index)
	{
		int offset = ((sequences[2 * ent_index + 0] + chr_index) * 4);
		return frames[offset + 1];
	}

	/**
	 * Gives the left edge of a command: for opcodes 0 and 11 the x offset follows the region
	 * index, for a line it is the smaller endpoint x, and for an unknown opcode it is 0.
	 */
	private int getMinX(int cmd, int prm)
	{
		byte op = commands[cmd];
		switch(op)
		{
		case 0: 
		case 11: 
			return params[prm + 1];

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			return params[prm];

		case 8: 
			int start = params[prm + 0];
			int end = params[prm + 2];
			return start >= end ? end : start;
		}

		return 0;
	}

	private int getMinY(int cmd, int prm)
	{
		byte op = commands[cmd];
		switch(op)
		{
		case 0: 
		case 11: 
			return params[prm + 2];

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
			return params[prm + 1];

		case 8: 
			int start = params[prm + 1];
			int end = params[prm + 3];
			return start < end ? start : end;
		}

		return 0;
	}

	/**
	 * For opcodes 0 and 11 the width comes from column 3 of the region; for a line it is the
	 * absolute x distance between the endpoints; opcodes 7, 9 and any opcode without a case give
	 * 0.
	 */
	private int getCommandWidth(int cmd, int prm)
	{
		switch(commands[cmd])
		{
		case 0:
		case 11:
			return regions[params[prm + 0] & 65535][3];

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return params[prm + 2];

		case 8: 
			int span = params[prm + 2] - params[prm + 0];
			span = span >= 0 ? span : -span;
			return span;
			
		case 9:
			return 0;

		case 7:
			return 0;
		}

		return 0;
	}

	/**
	 * Mirrors getCommandWidth, using region column 4 and the y endpoints.
	 */
	private int getCommandHeight(int cmd, int prm)
	{
		switch(commands[cmd])
		{
		case 0:
		case 11:
			return regions[params[prm + 0] & 65535][4];

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return params[prm + 3];

		case 8: 
			int span = params[prm + 3] - params[prm + 1];
			span = span >= 0 ? span : -span;
			return span;
			
		case 9:
			return 0;

		case 7:
			return 0;
		}

		return 0;
	}

	public final int measureWidth(int ent_index, int chr_index)
	{
		// start from extreme bounds
		int minx = 99999999;
		int maxx = -99999999;

		// The width is the span of every command's left to right extent, skipping color changes;
		// for example, a region at x -4 of width 10 and a rectangle at x 2 of width 12 give 14 -
		// (-4) = 18, truncated to a short.
		int offset = ((sequences[2 * ent_index + 0] + chr_index) * 4);
		int count = frames[offset + 0];

		int cmd = frames[offset + 2];
		int prm = frames[offset + 3];

		for(int n = 0; n < count; n++)
		{
			byte op = 0;
			switch(op = commands[cmd])
			{
			case 10:
				break;

			default:
				int left = getMinX(cmd, prm);
				int right = left + getCommandWidth(cmd, prm);
				minx = Math.min(minx, left);
				maxx = Math.max(maxx, right);
				break;
			}

			cmd += commandLength(op);
			prm += paramCount(op);
		}

		return (short)(maxx - minx);
	}

	public final int measureHeight(int ent_index, int chr_index)
	{
		// start from extreme bounds
		int miny = 99999999;
		int maxy = -99999999;

		// Same walk as measureWidth, over the vertical extents.
		int offset = ((sequences[2 * ent_index + 0] + chr_index) * 4);
		short count = frames[offset + 0];
		int cmd = frames[offset + 2];
		int prm = frames[offset + 3];

		for(int n = 0; n < count; n++)
		{
			byte op = 0;
			switch(op = commands[cmd])
			{
			case 10: 
				break;

			default:
				int top = getMinY(cmd, prm);
				int bottom = top + getCommandHeight(cmd, prm);
				miny = Math.min(miny, top);
				maxy = Math.max(maxy, bottom);
				break;
			}

			cmd += commandLength(op);
			prm += paramCount(op);
		}

		return (short)(maxy - miny);
	}

	/**
	 * Returns the x of the index-th opcode 7 command in the frame, counting from 0, or 0 if the
	 * frame has fewer markers.
	 */
	public final int getMarkerX(int ent_index, int chr_index, int index)
	{
		byte ops[] = commands;
		short seq[]  = sequences;
		short frm[]  = frames;

		short first = seq[2 * ent_index + 0];
		int count = frm[((first + chr_index) * 4) + 0];
		int cmd = frm[((first + chr_index) * 4) + 2];
		int prm = frm[((first + chr_index) * 4) + 3];
		int found = 0;

		for(int n = 0; n < count; n++)
		{
			byte op = 0;
			switch(op = ops[cmd])
			{
			case 7:
				if(found == index) return getMinX(cmd, prm);
				found++;
				break;
			}

			cmd += commandLength(op);
			prm += paramCount(op);
		}

		return 0;
	}

	/**
	 * Same as getMarkerX, returning the marker's y.
	 */
	public final int getMarkerY(int ent_index, int chr_index, int index)
	{
		byte ops[] = commands;
		short seq[]  = sequences;
		short frm[]  = frames;

		short first = seq[2 * ent_index + 0];
		int count = frm[((first + chr_index) * 4) + 0];
		int cmd = frm[((first + chr_index) * 4) + 2];
		int prm = frm[((first + chr_index) * 4) + 3];
		int found = 0;

		for(int n = 0; n < count; n++)
		{
			byte op = 0;
			switch(op = ops[cmd])
			{
			case 7:
				if(found == index) return getMinY(cmd, prm);
				found++;
				break;
			}

			cmd += commandLength(op);
			prm += paramCount(op);
		}

		return 0;
	}

	/**
	 * Scans the slots from the start while they are active and returns true without restarting if
	 * one already runs ent_index; otherwise it starts the first inactive slot, and returns false
	 * when all 16 are active.
	 */
	public final boolean claimSlot(int ent_index, boolean loop, boolean hold)
	{
		SpriteSlot slots[] = this.slots;
		int n = 0;
		SpriteSlot slot;

		// Slots after the first inactive one are not checked for a matching id.
		while((slot = slots[n++]).active)
		{
			if(slot.id == ent_index) return true;
			if(n >= slots.length) break;
		}

		if(slot.active) return false;

		slot.start(ent_index, loop, hold);
		// The finished flag is cleared after start.
		slot.finished = false;
		return true;
	}

	/**
	 * Passes step to update on every pooled slot, from last to first.
	 */
	public final void updateSlots(int step)
	{
		SpriteSlot slots[] = this.slots;
		int n = slots.length;

		do
		{
			slots[--n].update(step);
		} while(n != 0);
	}

	/**
	 * Searches from the last slot to the first for one whose id matches, active or not, and draws
	 * its current frame; returns false when no slot matches.
	 */
	public final boolean drawSlot(Graphics gc, int ent_index, int x, int y)
	{
		SpriteSlot slots[] = this.slots;
		int n = slots.length;
		SpriteSlot slot;

		do
		{
			slot = slots[--n];
			if(slot.id == ent_index)
			{
				drawSequence(gc, ent_index, slot.frame, x, y);
				return true;
			}
		} while(n != 0);

		return false;
	}

	/**
	 * Builds an opaque color from a palette entry; for example, r 255, g 128 and b 0 give
	 * 0xFFFF8000.
	 */
	public final int getArgbColor(int index)
	{
		// Extract color values from the palette entry
		int r = palette[3 * index + 0] & 255;
		int g = palette[3 * index + 1] & 255;
		int b = palette[3 * index + 2] & 255;
	
		// Return the packed ARGB color
		return 0xFF << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Draws only the shape opcodes of a frame, scaled and optionally flipped about x and y; image
	 * regions, clips and markers are skipped.
	 */
	public final void drawShapes(Graphics gc, int ent_index, int char_index, int x, int y, int scaleX, int scaleY, boolean flipX, boolean flipY)
	{
		int first = sequences[2 * ent_index + 0];
		int offset = (first + char_index) * 4;

		short count = frames[offset + 0];
		short cmd = frames[offset + 2];
		short prm = frames[offset + 3];

		int pw, ph, px, py;
		int n;
		byte op;
		// Adding 65535 before the final shift rounds any fractional part up. Four parameters are
		// read for every command, even for opcodes that take fewer.
		for(n = 0; n < count; n++)
		{
			// Calculate the minimum X, Y along with the width and height of the shape from Shape Table
			// The values are shifted into fixed point before being multiplied by the scale, then rounded up
			px = FixedPoint.mul(params[prm + 0] << 16, scaleX) + 65535 >> 16;
			py = FixedPoint.mul(params[prm + 1] << 16, scaleY) + 65535 >> 16;
			pw = FixedPoint.mul(params[prm + 2] << 16, scaleX) + 65535 >> 16;
			ph = FixedPoint.mul(params[prm + 3] << 16, scaleY) + 65535 >> 16;

			op = commands[cmd];

			if(flipX)
			{
				// For a line, pw and ph hold the second endpoint, so both endpoints are negated;
				// for example, x 2 and end 10 become -2 and -10.
				if(op == 8)
				{
					px = -px;
					pw = -pw;
				} else
				{
					// for non-line shapes the flipped x is shifted by the width,
					// so the shape stays on the same side of the origin
					px = (-px - pw);
				}
			}

			if(flipY)
			{
				if(op == 8)
				{
					py = -py;
					ph = -ph;
				} else
				{
					// For example, py 3 and ph 5 give -8, so the shape spans -8 to -3.
					py = -py - ph;
				}
			}

			switch(op)
			{
			case 3:
				// Unlike drawCommand, the outline keeps the full width and height.
				gc.drawRect(x + px, y + py, pw, ph);
				break;

			case 4:
				gc.fillRect(x + px, y + py, pw, ph);
				break;

			case 5:
				gc.drawArc(x + px, y + py, pw, ph, 0, 360);
				break;

			case 6:
				gc.fillArc(x + px, y + py, pw, ph, 0, 360);
				break;

			case 8:
				gc.drawLine(x + px, y + py, x + pw, y + ph);
				break;

			case 10:
				// The palette index is the byte after the opcode, as in drawCommand.
				gc.setColor(getArgbColor(commands[cmd + 1]));
				break;

			default:
				break;
			}

			// Every opcode moves the cursors on, whether it is drawn or not.
			cmd += commandLength(op);
			prm += paramCount(op);
		}
	}

	/**
	 * Returns true only when id is in the lookup table and currently has at least one reference.
	 */
	public final boolean isLoaded(int i)
	{
		int j = 0;
		for(j = 0; j < LookupTables.lookupTable.length; j++)
		{
			if(i == LookupTables.lookupTable[j]) break;
		}

		if(LookupTables.lookupTable.length == j) return false;

		if(refCounts[j] != 0) return true;

		return false;
	}
}
