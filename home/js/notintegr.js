alert('The integrity check has been completed, but not all files could be saved.');
