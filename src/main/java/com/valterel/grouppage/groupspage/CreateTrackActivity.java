/*
 * Lets the user write a text, attach up to three picked images and post them as a group track,
 * then share that text with an invite code. onCreate seeds three empty image slots. Tapping an
 * image view opens a chooser whose request code (0 to 2) names the slot. onActivityResult shows
 * the decoded image in the matching view and stores a temp file in that slot. onSendClicked posts
 * the track. On success it fetches an invite code and shares the text; on an invite-code error
 * that has a message, the activity finishes.
 */
package com.valterel.grouppage.groupspage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valterel.R;
import com.valterel.bases.BaseActivity;
import com.valterel.managers.APIManager;
import com.valterel.managers.PathUtils;
import com.valterel.managers.WXManager;
import com.valterel.models.InviteCodeEntity;
import com.valterel.models.TrackEntity;
import com.valterel.utils.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CreateTrackActivity extends BaseActivity
        implements
        View.OnClickListener
{


    /**
     * Holds one slot per image view, indexed by request code. Slots never picked stay null and are
     * sent that way in the entity.
     */
    private List<File> fileList = new ArrayList<File>();


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_create_track );

        setupBackButton();

        initListener();

        // Three null entries let fileList.set(requestCode, ...) work for indexes 0 to 2. On an
        // empty list set would throw IndexOutOfBoundsException.
        fileList.add( null );
        fileList.add( null );
        fileList.add( null );

        // The WX API is set up here so that shareText can be used after a successful post.
        WXManager.getInstance().initIWXAPI( this );

    }

    public void onSendClicked( View v )
    {
        CreatePresenter presenter = new CreatePresenter( null );

        TrackEntity entity = new TrackEntity( false );
        entity.setUser_name( APIManager.getInstance().getUserName() );
        entity.setUser_icon( APIManager.getInstance().getUserIcon() );
        entity.setUser_id( APIManager.getInstance().getUserid() );
        entity.setText( presenter.getEdit( this,
                R.id.activityCreateTrack_textInclude ) );
        entity.setFileList( fileList );
        // The group id is read from the extra keyed by STRING_GROUP_ID.name(), so the starting
        // intent must use that key or the id is null.
        entity.setGroup_id( getIntent().getStringExtra(
                DetailPresenter.BundleType.STRING_GROUP_ID.name() ) );

        DebugLog.createLog( entity.getGroup_id() );

        // The toast is built before the asynchronous post and shown only in the success callback.
        final Toast toast = Toast.makeText( getApplicationContext(),
                getString( R.string.successfully_post ),
                Toast.LENGTH_SHORT );
        APIManager.getInstance().postGroupTrackCreate( entity,
                new APIManager.GenericCallback()
                {
                    @Override
                    public void success()
                    {
                        toast.show();
                        // The invite code is requested only after the post succeeds, so sharing
                        // always follows a created track.
                        APIManager.getInstance().getInviteCode( getInviteCodeSuccessListener(),
                                getInviteCodeErrorListener() );
                    }

                    @Override
                    public void error( Exception error )
                    {
                        // A failed post is only logged. No toast is shown and the activity stays
                        // open.
                        DebugLog.createLog( error.getMessage() );
                    }
                } );
    }

    private Response.Listener getInviteCodeSuccessListener()
    {
        return new Response.Listener<InviteCodeEntity>()
        {

            @Override
            public void onResponse( InviteCodeEntity response )
            {
                // The text is read again when the invite code arrives, so it holds whatever the
                // field contains at that moment.
                CreatePresenter presenter = new CreatePresenter( null );
                String text = presenter.getEdit( CreateTrackActivity.this,
                        R.id.activityCreateTrack_textInclude );
                WXManager.getInstance().shareText( text,
                        response.getInvite_code(),
                        WXManager.ShareType.share_track, null,
                        CreateTrackActivity.this );

            }
        };
    }

    private Response.ErrorListener getInviteCodeErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // The activity finishes only when the error carries a message. A null error or
                // message leaves it open with nothing logged.
                if (error != null && error.getMessage() != null)
                {
                    DebugLog.createLog( error.getMessage() );
                    CreateTrackActivity.this.finish();

                }
            }
        };
    }

    private void initListener()
    {
        CreatePresenter presenter = new CreatePresenter( null );
        // Sets up the text include with its icon and hint, which are under the same id that
        // getEdit later reads.
        presenter.setEdit( this, R.id.activityCreateTrack_textInclude,
                R.drawable.group_summary,
                getString( R.string.please_enter_track_text ) );

        // All three views route to onClick, which maps them to request codes 0, 1 and 2.
        findViewById( R.id.activityCreateTrack_1imageView ).setOnClickListener(
                this );
        findViewById( R.id.activityCreateTrack_2imageView ).setOnClickListener(
                this );
        findViewById( R.id.activityCreateTrack_3imageView ).setOnClickListener(
                this );

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A cancelled pick leaves both the slot and the shown image unchanged.
        if (resultCode == RESULT_OK)
        {
            DebugLog.createLog( String.valueOf( requestCode ) );
            if (null != data)
            {
                Uri selectedImageUri = data.getData();
                Bitmap bitmap = null;
                try
                {
                    // If decoding throws FileNotFoundException, bitmap stays null and that null is
                    // still passed to writeBitmapToTempFile and setImageBitmap.
                    bitmap = PathUtils.decodeUri( this, selectedImageUri, 200 );
                } catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                File tempFile = PathUtils.writeBitmapToTempFile( this, bitmap );

                // The request code is the slot index. For example, a pick from the second view
                // returns 1, so 2imageView gets the bitmap and fileList slot 1 gets the file.
                switch (requestCode)
                {
                    case 0:
                        ( (ImageView) findViewById( R.id.activityCreateTrack_1imageView ) ).setImageBitmap( bitmap );
                        break;
                    case 1:
                        ( (ImageView) findViewById( R.id.activityCreateTrack_2imageView ) ).setImageBitmap( bitmap );
                        break;
                    case 2:
                        ( (ImageView) findViewById( R.id.activityCreateTrack_3imageView ) ).setImageBitmap( bitmap );
                        break;
                }
                // Picking again for the same view replaces the earlier file in that slot.
                fileList.set( requestCode, tempFile );
            }
        }

    }

    private void selectMyImage( int requestCode )
    {
        Intent intent = new Intent();
        intent.setType( "image/*" );
        intent.setAction( Intent.ACTION_GET_CONTENT );
        // The request code carries the slot index through the chooser back to onActivityResult.
        startActivityForResult( Intent.createChooser( intent, "" ), requestCode );
    }

    @Override
    public void onClick( View v )
    {
        switch (v.getId())
        {
            case R.id.activityCreateTrack_1imageView:
                selectMyImage( 0 );
                break;
            case R.id.activityCreateTrack_2imageView:
                selectMyImage( 1 );
                break;
            case R.id.activityCreateTrack_3imageView:
                selectMyImage( 2 );
                break;
        }
    }

}
