/*
 * Shows one knowledge page chosen by an index passed in the launch intent. The title and text come
 * from two string arrays and the picture from a six-entry drawable table, all read at that same
 * index. createIntent builds the launch intent from the action string, and the index is 0 when the
 * extra is left out. The top-left icon closes the screen. Both instance-state methods are
 * overridden with empty bodies and never call super, so no view state is saved or restored.
 */
package com.zenvomex.pregnant.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dratatec.pregnant.fortyweeks.R;

public class QuickeningKnowledgeActivity extends FragmentActivity {
	
	private static final String LAUNCH_ACTION   = "com.zenvomex.pregnant.tools.QuickeningKnowledgeActivity";
	private static final String KNOWLEDGE_INDEX = "knowledge_index";
	ImageView backicon;
	private int index = 0;
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.top_left:
				finish();
				break;
			}
			
		}
	};
	
	public static Intent createIntent()
    {
        // Starts the activity by action name, so the manifest must declare an intent filter for
        // this action.
        Intent intent = new Intent(LAUNCH_ACTION);
        
        return intent;
    }
    
    public static Intent createIntent(int index)
    {
        Intent intent = new Intent(LAUNCH_ACTION);
        intent.putExtra(KNOWLEDGE_INDEX, index);
        
        return intent;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickening_knowledge_activity);
		
		Intent intent = this.getIntent();
		// index must be a valid position in both string arrays and in the six-entry image table; 0
		// shows the first page.
		index = intent.getIntExtra(KNOWLEDGE_INDEX, 0);
		
		String[] title = getResources().getStringArray(R.array.knowledge_title);
		String[] content = getResources().getStringArray(R.array.knowledge_content);
		
		TextView topTitle = (TextView)findViewById(R.id.top_title);
		topTitle.setText(title[index]);
		
		ImageView imageView = (ImageView)findViewById(R.id.know_content_pic);
		int[] drawable = new int[]{R.drawable.knowledge_1, R.drawable.knowledge_2, R.drawable.knowledge_pic_3,
				R.drawable.knowledge_4, R.drawable.knowledge_5, R.drawable.knowledge_5	};
		imageView.setImageResource(drawable[index]);
		
		TextView contentText = (TextView)findViewById(R.id.know_content_text);
		// The leading spaces indent the first line of the body text.
		contentText.setText("    " + content[index]);
		
		backicon = (ImageView) findViewById(R.id.top_left);
		backicon.setOnClickListener(listener);
		
	}
	
	 @Override  
     public void onRestoreInstanceState(Bundle savedInstanceState) {  
     }  
      
     @Override  
     public void onSaveInstanceState(Bundle savedInstanceState) {  
     }  

}
