/*
 * Runs one hunt scene on a GL renderer: onSurfaceReady builds the scope, timer, card panel,
 * targets, navigator, named effects, buttons and frozen view, after which onPreRender advances
 * them each frame and onPreDraw draws them. One int state steers everything: 0 before play, 1
 * scope play, 2 map view, 3 frozen, 4 ended, 5 paused. Helper listeners hold this scene and write
 * its package-private fields directly, onTouch2 routes touches and moves between states, and pause
 * and resume save and restore the state. Per-frame code uses objects created in onSurfaceReady, so
 * that call must come first.
 */
package jp.co.bellatix.hunt;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.valvirio.battle.SaveDataManager;
import com.valvirio.card.ui.Card;
import com.valvirio.config.dialog.SoundManager;
import com.valvirio.config.dialog.TutorialLayout;
import jp.co.fentevan.payment.RootViewController;
import jp.co.bellatix.effect.EffectHuntLayer;
import jp.co.bellatix.effect.GLEffectHuntHit;
import jp.co.bellatix.effect.GLEffectHuntMiss;
import jp.co.bellatix.effect.GLEffectHuntRifleReload;
import jp.co.bellatix.effect.GLEffectLockon;
import jp.co.bellatix.effect.GLEffectMuzzleFlash;
import jp.co.bellatix.effect.Hunt10SecEffect;
import jp.co.bellatix.effect.HuntWarningEffect;
import jp.co.bellatix.effect.RifleReloadCallback;
import jp.co.bellatix.gesture.TouchScrollController;
import jp.co.bellatix.gl.AbstractGLShader;
import jp.co.bellatix.gl.GLRenderer;
import jp.co.bellatix.gl.StopWatch;
import jp.co.bellatix.gl.TextureShader;
import jp.co.bellatix.view.GlUtils;

public final class HuntScene extends GLRenderer {
	HuntMapView map;
	HuntTimer timer;

	TouchScrollController touchInput;
	/**
	 * Set through setListener. The end listener calls onShot on it once and then nulls it, and
	 * onSurfaceReady calls onStart only if it is already set.
	 */
	HuntEventListener listener;
	TargetManager targets;
	HuntScopeController shooter;

	private TimeUpListener endListener = new HuntEndListener(this);
	private HuntClickListener buttonListener = new HuntButtonListener2(this);
	private RifleReloadCallback reloadListener = new HuntReloadListener(this);
	private HuntGuardianPanel cardNum;
	private FrozenListener frozenListener = new HuntFrozenListener(this);
	
	/**
	 * Passed to TargetManager.init in onSurfaceReady and then nulled.
	 */
	private GuardianInfoList pendingTargets;
	/**
	 * Read by the end listener, which adds the first guardian's first target id to the result.
	 */
	GuardianInfoList pendingEvents;
	/**
	 * Values 4 and 5 block touches in isTouchBlocked. onPreRender stops the timer in 0, 3, 4 and 5
	 * and zeroes the targets' scope tick in 3 and 4.
	 */
	int state = 0;
	/**
	 * Saved by pause and restored by resume. It starts at 0, so a resume before any pause sets
	 * state 0.
	 */
	private int previousState = state;
	/**
	 * Filled by the end listener: rowCount gets the map frame and colCount the scope offset before
	 * onShot receives it.
	 */
	TileSet result = new TileSet();
	
	TutorialLayout resources;
	boolean tutorial;
	CustomGLView shotButton;
	CustomGLView mapButton;
	/**
	 * Set from showCardGet's completed flag and consumed once by onHuntStart, which then gives the
	 * timer extra time.
	 */
	private boolean cardGetPending = false;
	private Rect hitRect = new Rect( 0, 0, 0, 0 );
    
    /**
     * Reset to identity on each camera move and translated by the camera only in scope mode;
     * drawShot uses it instead of the frame matrix.
     */
    float[] viewMatrix2 = new float[16];    
    
    private Point offset = new Point( 0, 0 );
    
	/**
	 * Stores the inputs and sets up touch scrolling and the map; the scope, timer, targets and
	 * views wait for onSurfaceReady.
	 */
	public HuntScene(Context context, TutorialLayout resources, int mapId,
			int rowCount, float weight, String bgImagePrefix,
			int viewWidth, int viewHeight, int viewDepth, int bgWidth, int bgHeight, int moveRange,
			boolean tutorial, GuardianInfoList targets, GuardianInfoList events) {
		super(context, RootViewController.getScreenRect());
		
		clearEnabled = false;
		this.tutorial = tutorial;
		this.pendingTargets = targets;
		this.pendingEvents = events;
		this.resources = resources;
		this.touchInput = new TouchScrollController(context);
		this.touchInput.setInverted(SaveDataManager.getInstance().scopeEnabled);
		this.touchInput.setLimitBounds(new RectF(0, 0, viewWidth, viewHeight));

		// Content bounds come from the hunt_map layout rect; onTouch2 and onPreRender read them
		// back as the camera offset.
		Rect rc = resources.getBounds("hunt_map");
		RectF rc2 = new RectF(rc.left, rc.top, rc.right, rc.bottom);
		
		this.touchInput.setContentBounds(rc2);

		this.touchInput.setMinFlingVelocity(0);
		
		this.map = new HuntMapView(this, bgImagePrefix, viewWidth, viewHeight,
				viewDepth, bgWidth, bgHeight, moveRange, this);

		this.map.frameIndex = mapId;
		this.map.scopeOffset = rowCount;
        this.map.scopeAlpha = weight;
        // The scene starts in map view, and state stays 0 until a release touch or onHuntStart
        // sets it.
        this.map.updateScopeMode(false);
        
        Matrix.setIdentityM( this.viewMatrix2, 0 );
	}
	    
	/**
	 * Gathers each target's hp, its distance from the scope centre and its screen point, then
	 * passes them with the scope width and centre to the navigator.
	 */
	private void updateNavigator() {
		int count = this.targets.targets.length;
		int[] hps = new int[ count ];
		float[] rates = new float[ count ];
		Point[] points = new Point[ count ];
		
		Point outVal;
		for( int i = 0; i < count; i++ ) {
			HuntTarget target = this.targets.targets[ i ];
			hps[ i ] = target.hp;
			rates[ i ] = ( float )this.getTargetDistance( target );
			// Each target gets its own Point copy of the returned coordinates.
			outVal = this.targets.getTargetPoint( target, this.shooter.getCursorPoint(), this.shooter.getCenter() );
			points[ i ] = new Point( outVal.x, outVal.y );
			hps[ i ] = target.hp;
		}
		
		HuntTargetNavigator navigator = ( HuntTargetNavigator )this.getNamedView( "GLHuntTargetNavigator" );
		if( navigator != null ) {
			// Centre example: scope bounds left 100, top 40, width 200, height 300 give centre
			// (200, 190).
			navigator.updateTargets( shooter.scopeBounds.width(),
					shooter.scopeBounds.left + ( shooter.scopeBounds.width() / 2 ),
					( shooter.scopeBounds.height() / 2 ) + shooter.scopeBounds.top,
					hps,
					rates,
					points );
		}		
	}
	
	//-----------------------------------------------------------------------------
    /** プレイヤーのスコープ座標を変更します。
     */
    private void setCameraPosition( float x, float y ) {
		// Runs every frame from onPreRender and does nothing until onSurfaceReady has created the
		// shooter.
		if( this.shooter == null || this.map == null ) return;

		// Float offsets are truncated, so 12.7 becomes cursor 12.
		this.shooter.cursorX = ( int )x;
		this.shooter.cursorY = ( int )y;
		
		// マップをスクロールする。
		Matrix.setIdentityM( this.viewMatrix2, 0 );
		
		// drawShot is only called in scope mode, so only there does the shot follow the camera;
		// otherwise the matrix stays identity.
		if( this.map.scopeMode ) {
			Matrix.translateM( this.viewMatrix2, 0, x, y, 0 );
		}
		
		this.map.setCameraPosition(this.shooter.cursorX, this.shooter.cursorY);

	}
    
	/**
	 * Returns true when a touch should not reach the buttons and frozen view. After the end or
	 * while paused it may also switch the state to 2.
	 */
	private boolean isTouchBlocked(int x, int y) {
		// Every path returns true when the state is 4 or more. The switch to 2 needs the touch to
		// be on the shot button or no shot button to exist, the touch to be off the map button,
		// and the map button to be visible.
		if( this.state >= 4 ) {
			if ( this.shotButton != null && !this.shotButton.hitTest(x, y)) return true;
			if( this.mapButton != null ) {
				if( this.mapButton.hitTest( x, y ) ) return true;
				if( this.mapButton.getVisibility() == View.VISIBLE ) {
					this.state = 2;
					return true;
				}
			}
		}

		// The end (4) and the pause (5) block touches. Any other state lets them through.
		return this.state >= 4;
	}

	public void showPlusTenSec() {
		Hunt10SecEffect effect = ( Hunt10SecEffect )this.getNamedView( "GLEffectPlus10Sec" );
		effect.start();
	}

	public void showGiantEffect() {
		HuntWarningEffect effect = ( HuntWarningEffect )this.getNamedView( "GLEffectHuntGiant" );
		effect.onFinished();
	}

	public boolean isTutorial() { return tutorial; }

	//-----------------------------------------------------------------------------
    /** 時間切れかどうかを返します。
     */
    public boolean isTimeUp() {
    	return this.timer.isTimeUp();
    }
    
    public int getMapId() { return this.map.getFrameIndex(); }

	public HuntScopeController getShooter() { return this.shooter; }

	/**
	 * Gives the distance between a target's anchor and the map point under the scope centre.
	 * The caller casts the result to float for the navigator.
	 */
	public double getTargetDistance(HuntTarget target) {
		Point targetCursorPoint = this.shooter.getCursorPoint();
		Point centerPoint = this.shooter.getCenter();
		// The point is cursor plus scope centre. For example, cursor (100, 50), centre (160, 120)
		// and anchor (300, 200) give dx 40, dy 30 and distance 50.
		int width = targetCursorPoint.x + centerPoint.x;
		int height = targetCursorPoint.y + centerPoint.y;
		double dx = target.getAnchor().x - width;
		double dy = target.getAnchor().y - height;
		return Math.sqrt(dy * dy + dx * dx);
	}
    
    public final void pause() {
    	// Without this guard, a second pause would store 5 as previousState and resume would stay
    	// paused.
    	if (this.state == 5) return;
		this.previousState = this.state;
		this.state = 5;
		// The reload effect is paused too; if it isn't registered yet, that step is skipped.
		GLEffectHuntRifleReload goer = ( GLEffectHuntRifleReload )this.getNamedView( "GLEffectHuntRifleReload" );
		if( goer != null ) goer.setPaused( true );
    }

	public void showCardGet(Card card,
			boolean seal,
			int haveCount,
			boolean completed,
			int mode,
			int cardId) {
		EffectHuntLayer effect = ( EffectHuntLayer )this.getNamedView( "GLEffectCardGet" );
		effect.show(RootViewController.getAppContext(), 
				new Rect(0, 0, ( int )this.screenSize.x, ( int )this.screenSize.y ),
				card);

		// A completed get is held until onHuntStart, which adds time and shows the Plus10Sec
		// effect.
		this.cardGetPending = completed;
	}

	//-----------------------------------------------------------------------------
    public synchronized void onHuntTargetHit(String targetName) {
    	if( targetName.equals( "hunt_target1" ) ) {
			HuntTarget target0 = this.targets.targets[ 0 ];
			target0.requestEnd();
			target0.start( RootViewController.getAppContext() );
			return;
    	}
    	
    	if( targetName.equals( "hunt_target2" ) ) {
			HuntTarget target1 = this.targets.targets[ 1 ];
			target1.requestForceEnd();
			target1.start( RootViewController.getAppContext() );
			return;
    	}
    	
    	if( targetName.equals( "hunt_target3" ) ) {
			HuntTarget target2 = this.targets.targets[ 2 ];
			target2.markStopped();
			target2.start( RootViewController.getAppContext() );
			return;
    	}
    	
    	if( targetName.equals( "hunt_target4" ) ) {
			HuntTarget target2 = this.targets.targets[ 3 ];
			target2.markStopped();
			target2.start( RootViewController.getAppContext() );
			return;
    	}

    	if( targetName.equals( "hunt_target5" ) ) {
			HuntTarget target2 = this.targets.targets[ 4 ];
			target2.markStopped();
			target2.start( RootViewController.getAppContext() );
			return;
    	}

    	// "hunt_result" sets the timer to 0.
    	if( targetName.equals( "hunt_result" ) ) {
    		this.timer.setTime( 0 );
    		return;
    	}
    }

	public void setListener(HuntEventListener listener) {
		this.listener = listener;
	}

	public void setLockon(boolean flag) {
		((GLEffectLockon)getNamedView("GLEffectLockon")).setLocked(flag);
	}

	public boolean isState(int state) { return this.state == state; }

	@Override
	public void onPreDraw( AbstractGLShader shader, float[] matrix, float alpha ) {
    	// In map view everything is drawn shifted to the scope rect's top-left; in scope mode the
    	// offset is zero.
    	if( !this.map.scopeMode ) {
    		this.offset.x = this.shooter.getScopeBounds().left;
    		this.offset.y = this.shooter.getScopeBounds().top;
    	}
    	else {
    		this.offset.x = 0;
    		this.offset.y = 0;
    	}

		TextureShader textureShader = ( TextureShader )shader;
		textureShader.useProgram();

		this.map.draw( textureShader, matrix, alpha, this.offset.x, this.offset.y );
		
    	// Targets and the shot appear only in scope mode, and the shot uses viewMatrix2 so it
    	// moves with the camera.
    	if( this.map.scopeMode ) {
    		this.targets.draw( textureShader, matrix, alpha, this.offset.x, this.offset.y,
    				this.shooter.getCursorPoint(), this.map.screenWidth, this.map.screenHeight );
    		textureShader.useProgram();
    		this.shooter.drawShot( textureShader, this.viewMatrix2, alpha, this.offset.x, this.offset.y );
    	}

		// The look-at goes to the origin for the scope and HUD, and the method's last step
		// restores the cursor look-at, so in scope mode the next frame's map draws with it.
		GLRenderer.setLookAtXY(0, 0);
		this.shooter.setShotSprite(this.map.overlay);

		this.shooter.drawScope( textureShader, matrix, alpha, this.offset.x, this.offset.y, this.map.scopeMode );
		// This resets the caller's matrix, so the timer, card panel and buttons draw without the
		// frame transform.
		Matrix.setIdentityM( matrix, 0 );
		this.timer.draw( textureShader, matrix, alpha, this.offset.x, this.offset.y );
		this.cardNum.draw( textureShader, matrix, alpha, this.offset.x, this.offset.y );

		if( this.shotButton != null && this.shotButton.isEnabled() ) {
			this.shotButton.drawSprite( textureShader, matrix );
			( ( FrozenHuntEffect )this.getNamedView( "GLHuntFrozenBreakView" ) ).drawFrozen( textureShader, matrix );
		}
		else if( this.shotButton != null ) {
			// A disabled shot button draws through map.effectPool, and the frozen view is not
			// drawn.
			this.shotButton.drawSprite( this.map.effectPool, matrix );
		}
		
		this.mapButton.drawSprite( textureShader, matrix );		
		
		if(this.map.scopeMode) setLookAtXY( this.shooter.cursorX, this.shooter.cursorY );
    }
    
    /** 再開します。
     */
    public final void resume() {
    	// 以前の状態に遷移
    	this.state = this.previousState;
		if (this.timer != null) {
			this.timer.resetTick();
		}

		GLEffectHuntRifleReload goer = ( GLEffectHuntRifleReload )this.getNamedView( "GLEffectHuntRifleReload" );
		if( goer != null ) goer.setPaused( false );
    }

	public void onTouch2(MotionEvent event) {
        int action = event.getAction();
        int mainAction = action;
        int idx = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int id = event.getPointerId( idx );
        int count = event.getPointerCount();
        int screenX;
        int screenY;
        
        // If reading by that id throws, the primary pointer's coordinates are used.
        try {
            screenX = ( int )event.getX( id );
            screenY = ( int )event.getY( id );        	
        }
        catch( Exception e ) {
            screenX = ( int )event.getX();
            screenY = ( int )event.getY();        	
        }
        
		// In states 0 and 2 the touch sets the content offset: scale by limit over content size,
		// subtract half the content, then clamp. For example, limit 1000, content 250 and x 100
		// give 400 - 125 = 275, inside 0..750.
		if (this.state == 0 || this.state == 2) {
	        float maskWidth = this.touchInput.getLimitBounds().width();
	        float contentWidth = this.touchInput.getContentBounds().width();
	        float maskHeight = this.touchInput.getLimitBounds().height();
	        float contentHeight = this.touchInput.getContentBounds().height();
	        
			float offsetX = screenX * ( maskWidth / contentWidth ) - contentWidth / 2;
			float offsetY = screenY * ( maskHeight / contentHeight ) - contentHeight / 2;

			if( offsetX < 0 ) offsetX = 0;
			if( offsetY < 0 ) offsetY = 0;
			// The upper clamp runs last, so if the content is wider than the limit, the offset
			// ends at the negative difference.
			if( offsetX >= maskWidth - contentWidth ) offsetX = maskWidth - contentWidth;
			if( offsetY >= (  maskHeight - contentHeight ) ) offsetY = maskHeight - contentHeight;
			
			this.touchInput.offsetContent( ( int )offsetX, ( int )offsetY );	
								
		}
		
		// Only states below 4 get here. In scope play the frozen view takes the touch first, the
		// shot button only if the frozen view didn't, and the map button in any case.
		if( !this.isTouchBlocked( screenX, screenY ) ) {
			if ( this.state == 1 ) {
				FrozenHuntEffect frozen = ( FrozenHuntEffect )this.getNamedView( "GLHuntFrozenBreakView" );
				boolean consumed = false;
				
				if( frozen  != null && frozen.hitTest( screenX, screenY ) ) {
					frozen.dispatchTouch( action, id, count, screenX, screenY );
					consumed = true;
				}

				if( this.shotButton != null && consumed == false && this.shotButton.hitTest( screenX, screenY ) ) {
					this.shotButton.handleTouch( action, id, count, screenX, screenY );
				}

				if( this.mapButton != null && this.mapButton.hitTest( screenX, screenY ) ) {
					this.mapButton.handleTouch( action, id, count, screenX, screenY );
				}
			}
			else {
				// mainAction keeps the pointer bits, so only a plain ACTION_UP (1) matches.
				if( mainAction == 1 ) {
					if ( this.state == 2 ) {
						this.map.updateScopeMode( true );
						this.state = 1;
					}
					else if( this.state == 0 ) {
						// State 0 keeps the map's current mode and picks 1 or 2 from it.
						this.map.updateScopeMode(this.map.scopeMode);
						if(this.map.scopeMode) this.state = 1;
						else               this.state = 2;
					}
					else if( this.state == 3 ){
						// A release in frozen state polls the card-get effect; the return value
						// isn't used here.
						this.isCardGetDone();
					}
				}
			}	
		}		
		
		// The scroll controller sees every event, blocked or not; the frozen listener turns it off
		// through setEnabled.
		this.touchInput.onTouchEvent(event);
	}

	@Override
	public void release() {
		GlUtils.requestGc(this.cardNum);
		GlUtils.requestGc(this.timer);
		GlUtils.requestGc(this.shooter);
		GlUtils.requestGc(this.targets);
		GlUtils.requestGc(this.map);
		
		super.release();
		
		GlUtils.logVerbose("GLHuntRenderer");		
	}

	public void onPause() {
		// Only the map mode changes; the state is left as it was.
		if( this.map.scopeMode ) this.map.updateScopeMode( false );
	}

	@Override
	public void onPreRender() {
		// One tick feeds everything. Of states 0–5, mapTick runs the timer and frozen timers only
		// in 1 and 2, and scopeTick reaches targets except in 3 and 4. For example, tick 16 in
		// state 5 gives mapTick 0 and scopeTick 16.
		long tick = 0;
		
		if( this.timer != null ) {
			tick = this.timer.tick();
		}
		
		long mapTick = ( this.state != 0 && this.state != 3 && this.state != 4 && this.state != 5 ) ? tick : 0;
		long scopeTick = ( this.state != 3 && this.state != 4 ) ? tick : 0;

		this.touchInput.update( tick );
		// The camera follows the scroll controller's content left/top, read after the controller's
		// own update this frame.
		this.setCameraPosition( this.touchInput.getContentBounds().left, this.touchInput.getContentBounds().top );
		( ( FrozenHuntEffect )this.getNamedView( "GLHuntFrozenBreakView" ) ).updateFrozenTimers( mapTick, mapTick );
    	
    	if( this.timer != null ) this.timer.update( mapTick, mapTick );
    	if( this.map != null ) this.map.update( tick, tick );
    	if( this.targets != null ) this.targets.update( this, scopeTick, tick );
    	if( this.shooter != null ) this.shooter.update( tick, tick );
    	if( this.cardNum != null ) this.cardNum.updateTime( tick, tick );
    	
    	this.updateNavigator();
    	
    	super.onPreRender();
	}

	@Override
	public void onSurfaceReady() {	    	
		// Order matters: the map loads first, targets are initialised with the map's scopeAlpha,
		// and the map gets the target manager only after init.
		StopWatch stopWatch = new StopWatch( this.getClass().getSimpleName(), true );

		this.map.load();
		
		stopWatch.lap( "_glHuntMap" );

		this.shooter = new HuntScopeController( this, this.resources, new Rect( 0, 0, this.screenRect.width(), this.screenRect.height() ), this ); 	
		
		stopWatch.lap( "_glShooter" );
		
		this.timer = new HuntTimer( this, this.resources, endListener );
		stopWatch.lap( "_glHuntTimer" );

		this.cardNum = new HuntGuardianPanel(this.resources);	
		stopWatch.lap( "_glHuntCardNum" );
		
		this.targets = new TargetManager( this );
		stopWatch.lap( "_glHuntTargets" );
		this.targets.init( this.pendingTargets, this.map.scopeAlpha );
		stopWatch.lap( "_glHuntTargets.createGLResources" );
		
		this.pendingTargets = null;

		this.shooter.resetEnergy();
		
		this.map.setTargetManager( this.targets );
		
		Context context = RootViewController.getAppContext();
		
		int count = this.targets.targets.length;
		boolean[] directions = new boolean[ count ];
		
		for( int i = 0; i < count; i++ ) {
			directions[ i ] = this.targets.targets[ i ].facingLeft;
		}

		HuntTargetNavigator navigator = new HuntTargetNavigator(
				context,
				this.resources,
				count,
				directions );
		navigator.setIndex( 8 );
		this.addNamedView( navigator, "GLHuntTargetNavigator" );
		
		this.addNamedView( new GLEffectHuntMiss( context ), "GLEffectHuntMiss" );
		this.addNamedView( new GLEffectHuntHit( context ), "GLEffectHuntHit" );

		GLEffectLockon lockon = new GLEffectLockon( context, this.resources );
		lockon.setIndex( 8 );
		this.addNamedView( lockon, "GLEffectLockon" );
		this.addNamedView( new GLEffectMuzzleFlash( context ), "GLEffectMuzzleFlash" );
		this.addNamedView( new EffectHuntLayer( context ), "GLEffectCardGet" );
		this.addNamedView( new Hunt10SecEffect( context ), "GLEffectPlus10Sec" );
		this.addNamedView( new HuntWarningEffect( context ), "GLEffectHuntGiant" );
		GLEffectHuntRifleReload reload = new GLEffectHuntRifleReload( context );
		reload.listener = reloadListener;
		this.addNamedView( reload, "GLEffectHuntRifleReload" );
		
		try {
			this.shotButton = ( CustomGLView )this.resources.createButtonView( "hunt_shot" );
			this.shotButton.actionTag = "trigger";
			this.shotButton.delegate = buttonListener;
			this.shotButton.touchable = true;
			this.shotButton.triggerAction = MotionEvent.ACTION_DOWN;
			this.shotButton.setVisibility( View.GONE );
			this.shotButton.setEnabled( true );
			
			this.mapButton = ( CustomGLView )this.resources.createButtonView( "hunt_mapbutton" );
			this.mapButton.delegate = buttonListener;
			this.mapButton.touchable = true;
			this.mapButton.triggerAction = MotionEvent.ACTION_DOWN;
			this.mapButton.setVisibility( View.GONE );
			this.mapButton.setEnabled( true );
		}
		catch( Exception e ) {
		}

		// Each button is made visible while its hit rect is read and added as a touch region of
		// the scroll controller, then hidden again; hitRect is overwritten for the second button.
		this.shotButton.setVisibility( View.VISIBLE );
		this.shotButton.getHitRect( this.hitRect );
		this.touchInput.addTouchRegion( this.hitRect.left, this.hitRect.top, this.hitRect.width(), this.hitRect.height() );
		this.shotButton.setVisibility( View.GONE );
		
		this.mapButton.setVisibility( View.VISIBLE );
		this.mapButton.getHitRect( this.hitRect );
		this.touchInput.addTouchRegion( this.hitRect.left, this.hitRect.top, this.hitRect.width(), this.hitRect.height() );
		this.mapButton.setVisibility( View.GONE );
		
		stopWatch.lap( "GLHuntFrozenBreakView start." );
		FrozenHuntEffect view = new FrozenHuntEffect( this.resources, this.map.frameIndex, 60 * 1000 );
		// The frozen view drives state 3 and back through frozenListener.
		view.startAnimation( this.frozenListener );
		this.addNamedView( view, "GLHuntFrozenBreakView" );
		stopWatch.lap( "GLHuntFrozenBreakView done." );
		
		// onStart fires only for a listener set before the surface is ready.
		if( this.listener != null ) this.listener.onStart();

		stopWatch.end();
	}

	public void resetTimer()
	{
		if( this.timer != null ) this.timer.setTime( 0 );
	}
	
	public void clearScreen() {
		// Only sets the clear colour to transparent black; it does not clear.
		GLES20.glClearColor( 0, 0, 0, 0 );
        GlUtils.checkGlError( this.getClass().getName() );
	}

	public void onHuntStart() {
		SoundManager.getInstance().playSe("SE23");
		// Numbers are refreshed before the friendMax check, so they update even when the hunt ends
		// at once.
		this.cardNum.updateNumbers();
		
		// If the unlinked cards already reach friendMax, the hunt ends immediately instead of
		// starting.
		if (SaveDataManager.getInstance().friendMax <= SaveDataManager.getInstance().getUnlinkedCards().size()) {
			listener.onEnd();
		}
		else {
			this.state = 1;
			this.touchInput.setEnabled(true);
			// An empty rifle starts the reload effect, whose callbacks refill energy.
			if(this.shooter.isEnergyEmpty()) reloadRifle();
			
			// A completed card get from showCardGet sets the remaining time to 10 * 1000 and shows
			// the Plus10Sec effect, once.
			if (this.cardGetPending) {
				this.cardGetPending = false;
				this.timer.setRemaining( 10 * 1000 );
				this.showPlusTenSec();
			}
			
			if(this.tutorial && this.listener != null) {
				GlUtils.logInfo("", "playeTutorialEvent");
				this.listener.onEvent("hunt_target");	
			}
		}
	}

	public boolean isCardGetDone() {
		// Returns false when onFinished reports false; otherwise the card-done flag decides.
		if (!((EffectHuntLayer)getNamedView("GLEffectCardGet")).onFinished()) return false;
		return ((EffectHuntLayer)getNamedView("GLEffectCardGet")).isCardDone();
	}
	
	public void showMuzzleFlash() {
		((GLEffectMuzzleFlash)getNamedView("GLEffectMuzzleFlash")).onFinished();
	}

	public void showHuntMiss() {
		((GLEffectHuntMiss)getNamedView("GLEffectHuntMiss")).onFinished();
	}

	public void showHuntHit() {
		((GLEffectHuntHit)getNamedView("GLEffectHuntHit")).onFinished();
	}

	public void reloadRifle() {
		( ( GLEffectHuntRifleReload )this.getNamedView( "GLEffectHuntRifleReload" ) ).onFinished();
	}
}
