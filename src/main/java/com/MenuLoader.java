/*
 * Builds a list menu from two resources: lan.cfg gives an entry count and one label per line,
 * select.txt gives a matching value per line after a first line that is read and dropped. Each
 * draw clears the screen, paints the shared static menu and acts on at most one key, moving the
 * selection or loading a strings file named from the chosen label.
 */
package com;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;

public final class MenuLoader 
{
	Graphics graphics;
	
	String text;
	byte current;
	String configFile;
	String selectFile;
	
	boolean multiple;
	public String labels[];
	public String values[];
	public static Menu menu = null;
	public int count=0;
	
	
	public MenuLoader()
	{
		System.gc();
		Runtime.getRuntime().gc();
		//load configuration files
		configFile = "lan.cfg";
		selectFile = "select.txt";
		
		// An entry line ends at a newline or at the end of the file, so a last line without a
		// newline is kept and a file without enough lines leaves later entries empty.
		try
		{
			Class c = this.getClass(); 
			DataInputStream inf = new DataInputStream( c.getResourceAsStream("/" + configFile) );
			text = "";
			// readByte throws at end of file, so a first line with no newline ends loading through
			// the catch below.
			while ((current = inf.readByte()) != '\n') 
			{	
				text += (char)current;
			}
			
			text = text.trim();
			
			count = Integer.parseInt(text);
			labels = new String[count];
			values = new String[count];
			if (count>1) {
				multiple = true;
			}else{
				multiple = false;
			}
			for (int i =0; i <count; i++)
			{
				String line = "";
				// read returns -1 at end of stream; after the cast to byte, a 0xFF byte also reads
				// as -1 and ends the entry.
				while ((current = (byte) inf.read()) != '\n' && current != -1) 
				{	
					line += (char)current;
				}
				
				labels[i] = line.trim();
			}
			inf.close();
			inf = null;
			
			inf = new DataInputStream( c.getResourceAsStream("/" + selectFile ) );
			text = "";
			while ((current = inf.readByte()) != '\n') 
			{	
				text += (char)current;
			}
			text = text.trim();
			
			for (int i =0; i <count; i++)
			{
				String line = "";
				while ((current = (byte) inf.read()) != '\n' && current != -1) 
				{	
					line += (char)current;
				}
				
				values[i] = line.trim();
			}
			inf.close();
			inf = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
		
			Runtime.getRuntime().gc();
			graphics =GameCanvas.frameGraphics;
			// With a count of 0, or after a failed load, values[0] throws and the empty catch
			// leaves menu null, which draw checks.
			menu = new Menu(labels, null, values[0], "");
		} catch (Exception e) {
		}
	}
	
	
	
	
	
	public void draw() 
	{
		if (menu == null) {
			return;
		}
		graphics.setColor(0,0,0);
		graphics.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
		menu.paintList(graphics);
		
		// handle buttons:
		if (GameCanvas.inputHandler.isPressed(KeyBindings.KEY_UP))
		{
			menu.moveUp();
			// Passes the value on the same line number as the newly selected label.
			menu.setLabels(values[menu.getSelectedIndex()], "");
			GameCanvas.inputHandler.reset();
		}
		else if (GameCanvas.inputHandler.isPressed(KeyBindings.KEY_DOWN))
		{
			menu.moveDown();
			menu.setLabels(values[menu.getSelectedIndex()], "");
			GameCanvas.inputHandler.reset();
		}
		else if (GameCanvas.inputHandler.isPressed(KeyBindings.KEY_FIRE) || GameCanvas.inputHandler.isPressed(KeyBindings.KEY_SELECT))
		{
			try{
						// A label such as EN loads /FEN.txt.
						TextDraw.loadStrings("/F" + labels[menu.getSelectedIndex()] + ".txt");
				}catch (Exception e){
					e.printStackTrace();
					
			}
			GameCanvas.inputHandler.reset();
		} 
		
	}
	
	public void release() 
	{
		labels = null;
		menu = null;
		graphics = null;
		text = null;
		configFile = null;
		selectFile = null;
	}
}
