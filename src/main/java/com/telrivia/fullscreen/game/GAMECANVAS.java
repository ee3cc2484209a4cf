/*
 * Full-screen GameCanvas base that rewrites incoming key codes into one scheme before passing them
 * to the KEYPRESSED, KEYRELEASED and KEYREPEATED hooks, which subclasses override instead of the
 * platform methods. getGameAction reads that same scheme plus the number keys, and the reported
 * screen size is fixed.
 */
package com.telrivia.fullscreen.game;

import javax.microedition.lcdui.game.GameCanvas;

	public abstract class GAMECANVAS extends GameCanvas{
		
			public GAMECANVAS(boolean suppressKeyEvents) {
				super(suppressKeyEvents);//suppressKeyEvents--控制是否禁止系统键盘事件
				this.setFullScreenMode(true);//是否设为全屏
			}
			
			// Maps Motorola key codes to the Nokia ones
			private int translateMotoKeyToNokiaFull(int keyCode){
				switch(keyCode){
					
			        case -22:
			        case 22:
			               keyCode = -7;
			               break;
			        case -21:
			        case 21:
			               keyCode = -6;
			               break;
			        case -20:
			        case 20:
			               keyCode = -5;
			               break;
			        case -6:
			        case 6:
			               keyCode = -2;
			               break;
			        case -5:
			        case 5:
			               keyCode = -4;
			               break;
			        case -2:
			        case 2:
			               keyCode = -3;
			               break;
			        case -1:
			        case 1:
			               keyCode = -1;
			               break;

			    }
				return keyCode;
			}
			public void KEYPRESSED(int keyCode){}
			public void keyPressed(int keyCode) { 
				KEYPRESSED(translateMotoKeyToNokiaFull(keyCode));
			}
			
			public void KEYRELEASED(int keyCode){ }
			public void keyReleased(int keyCode) { 
				KEYRELEASED(translateMotoKeyToNokiaFull(keyCode));
			}
			public void KEYREPEATED(int keyCode){}
			public void keyRepeated(int keyCode) { 
				KEYREPEATED(translateMotoKeyToNokiaFull(keyCode));
			}
			
			
		    /**
		     * Returns 0 for any code not listed, so callers must treat 0 as no action.
		     */
		    public int getGameAction(int keyCode)
		    {
			   	    switch (keyCode){
					case KEY_NUM5:
					case -5:
						return FIRE;
					case KEY_NUM6:
					case -4:
						return RIGHT;
					case KEY_NUM4:
					case -3:
						return LEFT;
					case KEY_NUM8:
					case -2:
						return DOWN;
					case KEY_NUM2:
					case -1:
						return UP;
					default:
					return 0;

			}
		    }
		    /**
		     * Fixed size whatever the display is; GameScreen lays out its view and bottom bar from
		     * these values.
		     */
		    public int getWidth(){
					return 176;
				}

			public int getHeight(){
					return 205;
				}
		   	
			}
